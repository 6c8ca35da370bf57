/*
 * Builds a fuel-unit label for theft and fueling events only, and checks whether a string splits
 * on spaces into exactly two parts.
 */
package app.units2

import android.content.Context
import app.events.UnitEventType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R

fun UnitEvent.getFuelMeasureLabel(context: Context): String {
    val eventType = UnitEventType.fromType(type)

    if (eventType != UnitEventType.THEFT && eventType != UnitEventType.FUELING) {
        return ""
    }

    return when (userMeasure) {
        0 -> context.getString(R.string.sensor_lt)
        1, 2, 3 -> context.getString(R.string.sensor_gal)
        else -> ""
    }
}

/**
 * Null gives false; "a b" splits into 2 parts and gives true, while "a  b" with a double space
 * splits into 3 and gives false.
 */
fun isTwoWordString(string: String?): Boolean =
        string?.split(" ")?.size == 2
