package app.map.marker

import app.model.UnitModel

/**
 * A unit on the Yandex map, with the placemarks of its icon, its name and its drivers once they
 * are drawn.
 */
class UnitMarker(
    id: Long,
    latitude: Double,
    longitude: Double,
    name: String,
    iconUrl: String?
) : app.map.entities.UnitMarker(id, latitude, longitude, name, iconUrl) {

    var placemark: Any? = null
    var namePlacemark: Any? = null
    var driversPlacemark: Any? = null

    companion object {
        /** A unit without a position is placed at 0, 0. */
        fun fromUnit(unit: UnitModel): UnitMarker =
            UnitMarker(unit.id, unit.position?.lat ?: 0.0, unit.position?.lng ?: 0.0, unit.name, unit.iconUrl)
                .apply { fillFrom(unit) }

        /** A marker of a point, such as a cluster of units. */
        fun create(latitude: Double, longitude: Double): UnitMarker = UnitMarker(0L, latitude, longitude, "", null)
    }
}
