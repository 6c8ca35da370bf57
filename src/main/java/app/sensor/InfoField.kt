package app.sensor

/**
 * Indicator shown on the unit card. Stored by ordinal, so the order of the constants is part of
 * the saved configuration.
 */
enum class InfoField {
    SPEED,
    IGNITION,
    MOTION_AND_PARKING_START_TIME,
    MOTION_AND_PARKING_DURATION,
    MILEAGE_IN_CURRENT_TRIP,
    FUEL_LEVEL,
    CHARGE_LEVEL;

    companion object {
        /**
         * Any unknown ordinal gives SPEED.
         */
        fun fromOrdinal(ordinal: Int): InfoField = entries.firstOrNull { it.ordinal == ordinal } ?: SPEED
    }
}
