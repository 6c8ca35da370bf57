package mapdata

/**
 * The map objects of an event: options while the event is built, the live Marker and Polyline
 * objects once it is on the map. A route has an end marker and a line drawn over a white outline.
 */
class EventMarkerData(
    var marker: Any,
    var endMarker: Any? = null,
    var routePolyline: Any? = null,
    var routePolylineOutline: Any? = null
)
