package app.navigation

/**
 * A history event on the VTM map.
 */
class EventMarker(val data: EventMarkerData) : app.map.entities.EventMarker() {
    override val trackLine: Any?
        get() = data.routePoints
}
