/*
 * Lists notification kinds, each tied to a lowercase string code that toString returns.
 */
package com.jalberix.wialon.domain.entities

enum class NotificationType(val type: String) {
    SPEED("speed"),

    SPEED_GIS("speeding_gis"),

    SOS("alarm"),

    PARAMETER_IN_MESSAGE("msg_param"),

    GEOFENCES("geozone"),

    DIGITAL_INPUT("digital_input"),

    SENSOR_VALUE("sensor_value"),

    OUTAGE("outage"),

    IDLE("idle"),

    SMS("sms"),

    INTERPOSITION("interposition"),

    ADDRESS("address"),

    MESSAGES_COUNTER("msgs_counter"),

    FUEL_FILLING("fuel_filling"),

    FUEL_THEFT("fuel_theft"),

    ROUTE_CONTROL("route_control"),

    DRIVER("driver"),

    TRAILER("trailer"),

    TAG("tag"),

    TAG_ALARM("tag_alarm"),

    SERVICE_INTERVALS("service_intervals"),

    IDLING("idling"),

    DOWNTIME("downtime"),

    EXPRESSION("expression");

    override fun toString() = type

    companion object {
        /**
         * Built once from entries; if two entries shared a type string, only the last would be
         * kept.
         */
        private val mapByType = entries.associateBy { it.type }
        /**
         * Null or an unknown code yields null, so fromString("alarm") gives SOS while
         * fromString("panic") gives null.
         */
        fun fromString(s: String?) = if (s != null) mapByType[s] else null
    }
}
