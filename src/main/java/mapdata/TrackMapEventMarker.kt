package mapdata

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * A track event on the Google map. marker holds MarkerOptions until the icon is set, and the Marker
 * after that.
 */
class TrackMapEventMarker(event: UnitEvent, latitude: Double, longitude: Double) :
    app.map.entities.TrackMapEventMarker(event, latitude, longitude) {

    var marker: Any? = null

    companion object {
        fun fromEvent(event: UnitEvent): TrackMapEventMarker =
            TrackMapEventMarker(event, event.from?.latitude ?: 0.0, event.from?.longitude ?: 0.0)

        /** A marker of a point, such as a cluster of events. */
        fun create(latitude: Double, longitude: Double): TrackMapEventMarker =
            TrackMapEventMarker(UnitEvent(), latitude, longitude)
    }
}
