/*
 * Lists trigger kinds, each paired with a lowercase string code, and resolves codes back to
 * constants through a table built once.
 */
package com.jalberix.wialon.data.model

enum class TriggerType(val value: String) {
    AVL_TRIGGER_DRIVER("driver"),
    AVL_TRIGGER_TRAILER("trailer"),
    AVL_TRIGGER_GEOZONE("geozone"),
    AVL_TRIGGER_SPEED("speed"),
    AVL_TRIGGER_SPEED_GIS("speeding_gis"),
    AVL_TRIGGER_ALARM("alarm"),
    AVL_TRIGGER_DIGITAL_INPUT("digital_input"),
    AVL_TRIGGER_MSG_PARAM("msg_param"),
    AVL_TRIGGER_SENSOR_VALUE("sensor_value"),
    AVL_TRIGGER_OUTAGE("outage"),
    AVL_TRIGGER_ROUTE_CONTROL("route_control"),
    AVL_TRIGGER_SMS("sms"),
    AVL_TRIGGER_INTERPOSITION("interposition"),
    AVL_TRIGGER_MESSAGES_COUNTER("msgs_counter"),
    AVL_TRIGGER_ADDRESS("address"),
    AVL_TRIGGER_FUEL_FILLING("fuel_filling"),
    AVL_TRIGGER_FUEL_THEFT("fuel_theft"),
    AVL_TRIGGER_TAG("tag"),
    AVL_TRIGGER_TAG_ALARM("tag_alarm"),
    AVL_TRIGGER_SERVICE_INTERVALS("service_intervals"),
    AVL_TRIGGER_IDLING("idling"),
    AVL_TRIGGER_DOWNTIME("downtime"),
    AVL_TRIGGER_EXPRESSION("expression");

    companion object {
        /**
         * Keyed by string code, not constant name, so "speeding_gis" maps to
         * AVL_TRIGGER_SPEED_GIS; a repeated code would keep only the last constant.
         */
        private val map = TriggerType.values().associateBy(TriggerType::value)
        /**
         * Exact, case-sensitive lookup: "Speed" or any unknown code yields null instead of
         * throwing.
         */
        fun fromString(type: String): TriggerType? = map[type]
    }
}
