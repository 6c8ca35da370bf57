package app.map.marker

/**
 * A history event on the Yandex map.
 */
class EventMarker(val data: EventMarkerData) : app.map.entities.EventMarker() {
    override val trackLine: Any?
        get() = data.polyline
}
