package app.sensor

/**
 * What a text row of the unit card shows. Stored by ordinal, so the order of the constants is
 * part of the saved configuration.
 */
enum class LabelMode {
    NONE, UNIT_NAME, DRIVER_NAMES, ADDRESS, GEO_FENCES;

    companion object {
        /**
         * Any unknown ordinal gives NONE.
         */
        fun fromOrdinal(ordinal: Int): LabelMode = entries.firstOrNull { it.ordinal == ordinal } ?: NONE
    }
}
