package mapdata

import app.model.UnitModel

/**
 * A unit on the Google map. marker, nameMarker and driversMarker hold MarkerOptions until the
 * marker is shown, and the Marker the map returned after that.
 */
class UnitMarker(
    id: Long,
    latitude: Double,
    longitude: Double,
    name: String,
    iconUrl: String?
) : app.map.entities.UnitMarker(id, latitude, longitude, name, iconUrl) {

    var marker: Any? = null
    var nameMarker: Any? = null
    var driversMarker: Any? = null

    companion object {
        /** A unit without a position is placed at 0, 0. */
        fun fromUnit(unit: UnitModel): UnitMarker =
            UnitMarker(unit.id, unit.position?.lat ?: 0.0, unit.position?.lng ?: 0.0, unit.name, unit.iconUrl)
                .apply { fillFrom(unit) }

        /** A marker of a point, such as a cluster of units. */
        fun create(latitude: Double, longitude: Double): UnitMarker = UnitMarker(0L, latitude, longitude, "", null)
    }
}
