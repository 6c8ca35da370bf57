/*
 * Enumerates the info-section kinds, each paired with its lowercase string key.
 */
package com.jalberix.wialon.data.model

enum class InfoSectionType(val value: String) {
    CUSTOM_FIELDS("custom_fields"),
    SENSORS("sensors"),
    PROFILE("profile"),
    HARDWARE("hardware"),
    COUNTERS("counters"),
    PARAMETERS("parameters"),
    TRAILERS("trailers"),
    DRIVERS("drivers"),
    ALTITUDE("altitude"),
    SATELLITES("satellites");

    companion object {

        /**
         * Built once, so lookup by string stays constant-time.
         */
        private val map = values().associateBy(InfoSectionType::value)

        /**
         * Returns null for an unknown key, e.g. "fuel".
         */
        fun fromString(type: String) = map[type]
    }
}
