package app.navigation

/**
 * The marker items of an event and, for a trip or a speeding, the points of its route (VTM
 * GeoPoints).
 */
class EventMarkerData(
    val startMarker: Any,
    val finishMarker: Any? = null,
    val routePoints: List<Any>? = null,
    val speedingPoints: List<Any>? = null
)
