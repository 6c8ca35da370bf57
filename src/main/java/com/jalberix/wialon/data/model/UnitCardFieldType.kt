/*
 * Names the fields a unit card can show, chosen by stored integer.
 */
package com.jalberix.wialon.data.model

enum class UnitCardFieldType {
    NONE, UNIT_NAME, DRIVER_NAMES, ADDRESS, GEO_FENCES;

    companion object {
        /**
         * Matches by ordinal, so 2 gives DRIVER_NAMES; -1 or 5 fall back to NONE.
         */
        fun valueOf(value: Int): UnitCardFieldType =
                UnitCardFieldType.values().firstOrNull { it.ordinal == value }
                        ?: NONE
    }
}
