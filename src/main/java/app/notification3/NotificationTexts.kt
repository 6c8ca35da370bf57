/*
 * Maps a NotificationType to a localized title or descriptive text, read from Android string
 * resources through the given Context. Both functions throw IllegalArgumentException for any type
 * they do not list, with the type's type value in the message. Callers must pass only types that
 * the function they call supports.
 */
package app.notification3

import android.content.Context
import app.prefs.ViewState
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.NotificationType.*
import com.jalberix.wialon_local_1504.R

fun getTypeTitle(context: Context, type: NotificationType): String {
    return when (type) {
        SOS -> context.getString(R.string.notification_alarm_name)
        GEOFENCES -> context.getString(R.string.notification_geofences_name)
        // SPEED and SPEED_GIS share one title, and IDLING and DOWNTIME share another further down.
        SPEED, SPEED_GIS -> context.getString(R.string.notification_speed_name)
        PARAMETER_IN_MESSAGE -> context.getString(R.string.notification_param_in_msg_name)
        DIGITAL_INPUT -> context.getString(R.string.notification_digital_input)
        SENSOR_VALUE -> context.getString(R.string.notification_sensor_value)
        OUTAGE -> context.getString(R.string.notification_outage)
        IDLE -> context.getString(R.string.notification_idle)
        SMS -> context.getString(R.string.notification_sms)
        INTERPOSITION -> context.getString(R.string.notification_interposition)
        ADDRESS -> context.getString(R.string.notification_address)
        MESSAGES_COUNTER -> context.getString(R.string.notification_messages_counter)
        // The title depends on the global ViewState.isSyncing flag at call time. When the flag is
        // true, the combined fuel-filling-or-battery-charge string is used; otherwise the plain
        // fuel-filling string is used. The same type can therefore yield different titles on
        // different calls.
        FUEL_FILLING -> {
            if (ViewState.isSyncing) {
                context.getString(R.string.notification_fuel_filling_or_battery_charge)
            } else {
                context.getString(R.string.notification_fuel_filling)
            }
        }
        FUEL_THEFT -> context.getString(R.string.notification_fuel_theft)
        ROUTE_CONTROL -> context.getString(R.string.notification_route_control)
        DRIVER -> context.getString(R.string.notification_driver)
        TRAILER -> context.getString(R.string.notification_trailer)
        TAG -> context.getString(R.string.notification_tag)
        TAG_ALARM -> context.getString(R.string.notification_tag_alarm)
        SERVICE_INTERVALS -> context.getString(R.string.notification_service_intervals)
        IDLING, DOWNTIME -> context.getString(R.string.notification_idle_1)
        else -> throw IllegalArgumentException("Type ${type.type} not supported")
    }
}

/**
 * Supports only SOS, GEOFENCES, SPEED, SPEED_GIS and PARAMETER_IN_MESSAGE. Every other type
 * throws, including those that getTypeTitle accepts.
 */
fun getTypeText(context: Context, currentType: NotificationType): String {
    return when (currentType) {
        SOS -> context.getString(R.string.notification_alarm_text)
        GEOFENCES -> context.getString(R.string.notification_geofences_text)
        SPEED, SPEED_GIS -> context.getString(R.string.notification_speed_text)
        PARAMETER_IN_MESSAGE -> context.getString(R.string.notification_param_in_msg_text)
        else -> throw IllegalArgumentException("Type ${currentType.type} not supported")
    }
}
