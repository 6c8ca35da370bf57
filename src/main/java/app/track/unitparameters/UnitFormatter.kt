package app.track.unitparameters

import android.content.Context
import com.jalberix.wialon_local_1504.R
import java.util.Locale

/**
 * Values of the track card in the unit's measure system: systems 0 and 3 are metric, the others
 * imperial. A missing value gives null, so the caller shows "not available".
 */
object UnitFormatter {

    private const val MILES_PER_KM = 0.621371

    fun formatSpeed(context: Context, speed: Int?, system: Int?): String? {
        speed ?: return null
        val unit = context.getString(if (isMetric(system)) R.string.km_h else R.string.mph)
        val value = if (isMetric(system)) speed else Math.round(speed * MILES_PER_KM).toInt()
        return "$value $unit"
    }

    fun formatDistance(context: Context, distance: Double?, system: Int?): String? {
        distance ?: return null
        return if (isMetric(system)) {
            String.format(Locale.getDefault(), "%.1f %s", distance, context.getString(R.string.km))
        } else {
            String.format(Locale.getDefault(), "%.1f %s", distance * MILES_PER_KM, context.getString(R.string.mi))
        }
    }

    private fun isMetric(system: Int?): Boolean = system == null || system == 0 || system == 3
}
