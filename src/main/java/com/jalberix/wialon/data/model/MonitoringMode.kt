/*
 * Monitoring modes keyed by integer code, with NOT_SET (-1) as the fallback.
 */
package com.jalberix.wialon.data.model

enum class MonitoringMode(val mode: Int) {
    ALL(0),
    WEB(1),
    MANUAL(2),
    NOT_SET(-1);


    companion object {
        private val map = MonitoringMode.values().associateBy(MonitoringMode::mode)
        /**
         * An unknown code such as 5 maps to NOT_SET, never to null.
         */
        fun fromInt(type: Int) = map[type] ?: NOT_SET

        fun toAnalyticsString(mode: MonitoringMode) = when(mode) {
            ALL -> "all"
            WEB -> "web"
            MANUAL -> "manual"
            // NOT_SET yields an empty analytics string.
            NOT_SET -> ""
        }
    }
}
