/*
 * Groups drawable resource ids from the app's generated R class: general screen icons at the top
 * level and unit card state icons in a nested object.
 */
package app.ui.unit

import com.jalberix.wialon_local_1504.R

object UnitIcons {

    val backIcon = R.drawable.ic_back
    val carDefaultIcon = R.drawable.ic_car_default
    val moreIcon = R.drawable.ic_more

    /**
     * Each value is an Int resource id, so it must be resolved to a drawable before drawing, and
     * an id left unused here still needs its drawable to exist for the build.
     */
    object UnitCardIcons {
        val moving = R.drawable.ic_moving
        val parking = R.drawable.ic_unit_card_parking
        val ignitionOn = R.drawable.ic_ignition_on
        val ignitionOff = R.drawable.ic_ignition_off
        val start = R.drawable.ic_start
        val time = R.drawable.ic_time
        val distance = R.drawable.ic_distance
        val level = R.drawable.ic_level
        val chargeLevel = R.drawable.ic_charge_level
        val video = R.drawable.ic_unit_card_video
    }
}

/** The unit card icons under the name the unit card widgets import. */
typealias UnitCardIcons = UnitIcons.UnitCardIcons
