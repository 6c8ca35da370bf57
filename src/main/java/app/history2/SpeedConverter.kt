/*
 * Converts an integer speed between metric and mile-based units, deciding the direction from
 * whether the old and new unit types are metric. A wrapper object exposes the same function.
 */
package app.history2

import kotlin.math.roundToInt

fun convertSpeed(speed: Int, newUnitType: Int?, oldUnitType: Int?): Int {
    // unit types 0 and 3 are metric
    val useMetricUnits = oldUnitType == 0 ||
            oldUnitType == 3
    val newUseMetricUnits = newUnitType == 0 ||
            newUnitType == 3

    // Example: speed 100 with old type 1 and new type 0 gives 160.9344, which rounds to 161. Going
    // back, 161 × 0.621371 = 100.04, which rounds to 100.
    if (newUseMetricUnits && !useMetricUnits) {
        // convert to metric
        return (speed * 1.609344).roundToInt()
    }
    else if (!newUseMetricUnits && useMetricUnits) {
        // convert to miles
        return (speed * 0.621371).roundToInt()
    }
    // The speed is returned unchanged when both types are metric or both are not. A null type
    // counts as not metric.
    return speed
}

object SpeedConverter {
    fun convertSpeed(speed: Int, newUnitType: Int?, oldUnitType: Int?) = app.history2.convertSpeed(speed, newUnitType, oldUnitType)
}
