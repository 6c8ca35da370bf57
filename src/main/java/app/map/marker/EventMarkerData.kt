package app.map.marker

/**
 * The map objects of an event: its placemark, and for a route the finish placemark and the line.
 */
class EventMarkerData(
    val mainPlacemark: Any,
    val secondPlacemark: Any? = null,
    val polyline: Any? = null
)
