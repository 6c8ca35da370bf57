package app.map.marker

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * A track event on the Yandex map, with its placemark once the icon is drawn.
 */
class TrackMapEventMarker(event: UnitEvent, latitude: Double, longitude: Double) :
    app.map.entities.TrackMapEventMarker(event, latitude, longitude) {

    var placemark: Any? = null

    companion object {
        fun fromUnitEvent(event: UnitEvent): TrackMapEventMarker =
            TrackMapEventMarker(event, event.from?.latitude ?: 0.0, event.from?.longitude ?: 0.0)

        /** A marker of a point, such as a cluster of events. */
        fun create(latitude: Double, longitude: Double): TrackMapEventMarker =
            TrackMapEventMarker(UnitEvent(), latitude, longitude)
    }
}
