package mapdata

/**
 * A history event on the Google map.
 */
class EventMarker(val marker: EventMarkerData) : app.map.entities.EventMarker() {
    override val trackLine: Any?
        get() = marker.routePolyline
}
