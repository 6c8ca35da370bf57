package app.sensor

import androidx.annotation.StringRes
import com.jalberix.wialon_local_1504.R

/**
 * Indicator shown on the unit card. Stored by ordinal, so the order of the constants is part of
 * the saved configuration.
 */
enum class InfoField(@StringRes val labelRes: Int) {
    SPEED(R.string.info_field_speed),
    IGNITION(R.string.info_field_ignition),
    MOTION_AND_PARKING_START_TIME(R.string.info_field_motion_and_parking_start_time),
    MOTION_AND_PARKING_DURATION(R.string.info_field_motion_and_parking_duration),
    MILEAGE_IN_CURRENT_TRIP(R.string.info_field_mileage_in_current_trip),
    FUEL_LEVEL(R.string.info_field_fuel_level),
    CHARGE_LEVEL(R.string.info_field_charge_level);

    companion object {
        /**
         * Any unknown ordinal gives SPEED.
         */
        fun fromOrdinal(ordinal: Int): InfoField = entries.firstOrNull { it.ordinal == ordinal } ?: SPEED
    }
}
