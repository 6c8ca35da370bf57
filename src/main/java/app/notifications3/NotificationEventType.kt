/*
 * Maps each notification event key string to an alarm flag and the drawable that represents that
 * event. The icon code for expression templates goes through these entries in declaration order
 * and picks the first one whose key appears in the expression text, so the order of entries
 * decides which icon wins.
 */
package app.notifications3

import androidx.annotation.DrawableRes
import com.jalberix.wialon_local_1504.R

/**
 * key is matched as a plain substring of an expression, not as a whole word. For example, an
 * expression containing "speeding_gis" also contains "speed", but ROAD_LIMITS_EXCEEDED comes first
 * and is picked.
 */
enum class NotificationEventType(
    val key: String,
    val isAlarm: Boolean,
    @DrawableRes val iconRes: Int
) {
    /**
     * Only the six entries from here through SPEED_IS_OUT_OF_CUSTOM_RANGE have isAlarm set to
     * true.
     */
    ALARM_TRIGGERED("alarm", true, R.drawable.ic_notification_type_sos),
    UNIT_ENTERED_GEOFENCE("geozone_inside", true, R.drawable.ic_notification_type_geofences),
    UNIT_LEFT_GEOFENCE("geozone_outside", true, R.drawable.ic_notification_type_geofences),
    PARAMETER_STATE_CHANGE("msg_param", true, R.drawable.ic_notification_type_parameter_in_message),
    ROAD_LIMITS_EXCEEDED("speeding_gis", true, R.drawable.ic_notification_type_speed),
    SPEED_IS_OUT_OF_CUSTOM_RANGE("speed", true, R.drawable.ic_notification_type_speed),
    DIGITAL_INPUT("digital_input", false, R.drawable.ic_notification_type_digital_input),
    /**
     * The three sensor entries share one icon, so moving one of them ahead of another does not
     * change the icon chosen.
     */
    SENSOR_VALUE("sensor_value", false, R.drawable.ic_notification_type_sensor_value),
    SENSOR_CHANGE("sensor_change", false, R.drawable.ic_notification_type_sensor_value),
    SENSOR_RANGE("sensor_range", false, R.drawable.ic_notification_type_sensor_value),
    OUTAGE("outage", false, R.drawable.ic_notification_type_outage),
    SMS("sms", false, R.drawable.ic_notification_type_sms),
    INTERPOSITION("interposition", false, R.drawable.ic_notification_type_interposition),
    ADDRESS("address", false, R.drawable.ic_notification_type_address),
    MSGS_COUNTER("msgs_counter", false, R.drawable.ic_notification_type_messages_counter),
    FUEL_FILLING("fuel_filling", false, R.drawable.ic_notification_type_fuel_charge),
    /**
     * BATTERY_CHARGE reuses the fuel filling icon.
     */
    BATTERY_CHARGE("battery_charge", false, R.drawable.ic_notification_type_fuel_charge),
    FUEL_THEFT("fuel_theft", false, R.drawable.ic_notification_type_fuel_theft),
    ROUTE_CONTROL("route_control", false, R.drawable.ic_notification_type_route_control),
    DRIVER("driver", false, R.drawable.ic_notification_type_driver),
    TRAILER("trailer", false, R.drawable.ic_notification_type_traler),
    TAG("tag", false, R.drawable.ic_notification_type_tag),
    TAG_ALARM("tag_alarm", false, R.drawable.ic_notification_type_tag_alarm),
    SERVICE_INTERVALS("service_intervals", false, R.drawable.ic_notification_type_service_intervals),
    IDLE("idle", false, R.drawable.ic_notification_type_common),
    IDLING("idling", false, R.drawable.ic_notification_type_stop),
    DOWNTIME("downtime", false, R.drawable.ic_notification_type_common),
    HEALTH_CHECK("health_check", false, R.drawable.ic_notification_type_common)
}
