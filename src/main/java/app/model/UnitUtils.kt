/*
 * Adds helpers to UnitModel that pick a distance label by measure system and map the unit's
 * numeric state code onto a TripMode.
 */
package app.model

import android.content.Context
import com.jalberix.wialon_local_1504.R

fun UnitModel.getDistanceFromLabel(context: Context): String =
    context.getString(
        if (isMetricSystem()) {
            R.string.km_from
        } else {
            R.string.mi_from
        }
    )


fun UnitModel.getTripMode(): TripMode? {
    // A missing state, or any code other than 0 to 2, gives null.
    return when(state?.state) {
        0 -> TripMode.PARKING
        1 -> TripMode.TRIP
        2 -> TripMode.STOP
        else -> null
    }
}

fun UnitModel.isMetricSystem(): Boolean {
    return userMeasureSystem == 0 || userMeasureSystem == 3
}
