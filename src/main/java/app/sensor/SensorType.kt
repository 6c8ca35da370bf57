package app.sensor

import androidx.annotation.DrawableRes
import com.jalberix.wialon_local_1504.R

/**
 * Sensor types the unit card draws with their own icon and value format; label is the sensor type
 * as the server names it.
 */
enum class SensorType(val label: String, @DrawableRes val iconRes: Int) {
    FUEL_LEVEL_SENSOR("fuel level", R.drawable.ic_level),
    CHARGE_LEVEL_SENSOR("battery level", R.drawable.ic_charge_level)
}

object SensorTypeLookup {
    /** The type with this server label, or null for a sensor type without its own icon. */
    fun findByLabel(label: String): SensorType? = SensorType.entries.firstOrNull { it.label == label }
}
