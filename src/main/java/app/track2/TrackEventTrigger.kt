/*
 * Maps the trigger type strings of registered events to a marker icon and a background drawable.
 * findByTriggerType resolves a string to a value and falls back to UNKNOWN. Many values share an
 * icon: the three geofence entries, the two speed entries and the three sensor entries. Only
 * ALARM_TRIGGERED, ROAD_LIMITS_EXCEEDED, SPEED_IS_OUT_OF_CUSTOM_RANGE, OUTAGE and FUEL_THEFT use
 * the alarm background. TAG_ALARM uses the normal background.
 */
package app.track2

import androidx.annotation.DrawableRes
import app.prefs.ViewState
import com.jalberix.wialon_local_1504.R

/**
 * triggerType is the key that findByTriggerType compares exactly, so each value's key must match
 * the incoming string character for character.
 */
enum class TrackEventTrigger(val triggerType: String,
                             @DrawableRes val markerRes: Int,
                             @DrawableRes val backgroundRes: Int) {
    ALARM_TRIGGERED(triggerType = "alarm",
            markerRes = R.drawable.ic_track_marker_alarm,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32),
    /**
     * These three constants differ only in their key, so all geofence variants look the same on
     * the track.
     */
    GEOFENCE(triggerType = "geozone",
            markerRes = R.drawable.ic_track_marker_geofence,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    UNIT_ENTERED_GEOFENCE(triggerType = "geozone_inside",
            markerRes = R.drawable.ic_track_marker_geofence,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    UNIT_LEFT_GEOFENCE(triggerType = "geozone_outside",
            markerRes = R.drawable.ic_track_marker_geofence,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    PARAMETER_STATE_CHANGE(triggerType = "msg_param",
            markerRes = R.drawable.ic_track_marker_msg_param,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    /**
     * Both speed triggers reuse the speeding icon that TrackEventMarker.SPEEDING uses, with the
     * alarm background.
     */
    ROAD_LIMITS_EXCEEDED(triggerType = "speeding_gis",
            markerRes = R.drawable.ic_track_marker_spiding,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32),
    SPEED_IS_OUT_OF_CUSTOM_RANGE(triggerType = "speed",
            markerRes = R.drawable.ic_track_marker_spiding,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32),
    DIGITAL_INPUT(triggerType = "digital_input",
            markerRes = R.drawable.ic_track_marker_digital_input,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    /**
     * The sensor value, change and range triggers cannot be told apart by their icon.
     */
    SENSOR_VALUE(triggerType = "sensor_value",
            markerRes = R.drawable.ic_track_marker_sensor,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    SENSOR_CHANGE(triggerType = "sensor_change",
            markerRes = R.drawable.ic_track_marker_sensor,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    SENSOR_RANGE(triggerType = "sensor_range",
            markerRes = R.drawable.ic_track_marker_sensor,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    OUTAGE(triggerType = "outage",
            markerRes = R.drawable.ic_track_marker_outage,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32),
    SMS(triggerType = "sms",
            markerRes = R.drawable.ic_track_marker_sms,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    INTERPOSITION(triggerType = "interposition",
            markerRes = R.drawable.ic_track_marker_interposition,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    ADDRESS(triggerType = "address",
            markerRes = R.drawable.ic_track_marker_address,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    MSGS_COUNTER(triggerType = "msgs_counter",
            markerRes = R.drawable.ic_track_marker_msgs_counter,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    /**
     * Enum constants are built once, when the class is first initialised. So ViewState.isSyncing
     * is read only at that moment, and the chosen icon then stays the same for the life of the
     * process, even if the flag changes later. createMarkers, by contrast, checks the flag on
     * every call.
     */
    FUEL_FILLING(triggerType = "fuel_filling",
            markerRes = if (ViewState.isSyncing) R.drawable.ic_track_marker_fuel_charging else R.drawable.ic_track_marker_fuel_filling,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    /**
     * This always uses the icon that FUEL_FILLING switches to when the syncing flag was true at
     * initialisation.
     */
    BATTERY_CHARGE(triggerType = "battery_charge",
            markerRes = R.drawable.ic_track_marker_fuel_charging,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    FUEL_THEFT(triggerType = "fuel_theft",
            markerRes = R.drawable.ic_track_marker_fuel_theft,
            backgroundRes = R.drawable.ic_track_background_event_alarm_32),
    ROUTE_CONTROL(triggerType = "route_control",
            markerRes = R.drawable.ic_track_marker_route_control,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    DRIVER(triggerType = "driver",
            markerRes = R.drawable.ic_track_marker_driver,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    TRAILER(triggerType = "trailer",
            markerRes = R.drawable.ic_track_marker_traler,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    TAG(triggerType = "tag",
            markerRes = R.drawable.ic_track_marker_tag,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    TAG_ALARM(triggerType = "tag_alarm",
            markerRes = R.drawable.ic_track_marker_tag_alarm,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    SERVICE_INTERVALS(triggerType = "service_intervals",
            markerRes = R.drawable.ic_track_marker_service_intervals,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    DOWNTIME(triggerType = "downtime",
            markerRes = R.drawable.ic_track_marker_downtime,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    /**
     * UNKNOWN is the fallback value of findByTriggerType. It has the same key as EXPRESSION, and
     * the lookup returns the first match in declaration order, so that key resolves to UNKNOWN.
     */
    UNKNOWN(triggerType = "",
            markerRes = R.drawable.ic_track_marker_unknown,
            backgroundRes = R.drawable.ic_track_background_event_normal_32),
    /**
     * Because UNKNOWN is declared first with the same key, this value is reached only by naming it
     * directly.
     */
    EXPRESSION(triggerType = "",
            markerRes = R.drawable.ic_track_marker_expression,
            backgroundRes = R.drawable.ic_track_background_event_normal_32);

    companion object {
        /**
         * This is a linear scan over entries in declaration order, using case-sensitive equality.
         * It never returns null. Any unmatched string, such as "Geozone" with a capital letter,
         * yields UNKNOWN.
         */
        fun findByTriggerType(triggerType: String): TrackEventTrigger {
            return entries.firstOrNull { it.triggerType == triggerType } ?: UNKNOWN
        }
    }
}
