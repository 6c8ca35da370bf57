package app.unitinfo

import app.model.ProfileFieldModel
import app.usecase.NaturalOrderComparator

/**
 * Orders the vehicle profile fields: the known fields in their profile order, then any other
 * field by name in natural order.
 */
object VehicleFieldComparator : Comparator<ProfileFieldModel> {

    private val order = listOf(
        "vehicle_type", "vehicle_class", "brand", "model", "year", "color", "registration_plate",
        "vin", "engine_model", "engine_power", "engine_displacement", "primary_fuel_type",
        "cargo_type", "carrying_capacity", "gross_vehicle_weight", "width", "height", "depth",
        "axles"
    )

    override fun compare(first: ProfileFieldModel, second: ProfileFieldModel): Int {
        val firstIndex = order.indexOf(first.name).let { if (it < 0) Int.MAX_VALUE else it }
        val secondIndex = order.indexOf(second.name).let { if (it < 0) Int.MAX_VALUE else it }
        if (firstIndex != secondIndex) return firstIndex.compareTo(secondIndex)
        return NaturalOrderComparator().compare(first.name ?: "", second.name ?: "")
    }
}
