/*
 * Chooses the drawable for a notification template and reports whether the template counts as an
 * alarm. iconFor reads the NewNotificationFlow switch. When the switch is on, expression-type
 * templates get an icon inferred from their expression text through NotificationEventType. Every
 * other case uses the fixed controlType mapping in typeIcon. Alarm status is a separate set lookup
 * on controlType and does not depend on the switch.
 */
package app.notifications3

import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon_local_1504.R
import app.notifications5.NewNotificationFlow

/**
 * EXPRESSION is in this set, so every expression template is an alarm, whatever conditions its
 * expression holds.
 */
private val alarmTypes = setOf(
    NotificationType.SOS,
    NotificationType.GEOFENCES,
    NotificationType.SPEED_GIS,
    NotificationType.SPEED,
    NotificationType.PARAMETER_IN_MESSAGE,
    NotificationType.EXPRESSION
)

fun iconFor(template: NotificationTemplate2): Int =
    if (NewNotificationFlow.isNewFlowEnabled()) {
        if (template.controlType == NotificationType.EXPRESSION) expressionIcon(template)
        else typeIcon(template)
    } else {
        typeIcon(template)
    }

/**
 * With exactly one condition key, the icon comes from the first NotificationEventType whose key
 * occurs in the expression. For example, "fuel_theft" yields the fuel theft icon. With several
 * keys it is the generic expression icon. If nothing matches, it falls back to the common icon.
 */
private fun expressionIcon(template: NotificationTemplate2): Int {
    val exp = template.expression
    val keys = template.getConditionKeys()
    // A null or empty expression, or a template with no condition keys, falls back to the common
    // icon before any matching happens.
    if (exp.isNullOrEmpty() || keys.isEmpty()) {
        return R.drawable.ic_notification_type_common
    }
    // Only the number of keys is used here. The matching itself runs against the expression
    // string, not against the key values.
    return if (keys.size == 1) {
        NotificationEventType.entries
            .firstOrNull { exp.contains(it.key) }?.iconRes
            ?: R.drawable.ic_notification_type_common
    } else {
        R.drawable.ic_notification_type_expression
    }
}

fun isAlarmTemplate(template: NotificationTemplate2): Boolean =
    template.controlType in alarmTypes

/**
 * Any controlType without a branch, EXPRESSION included, gets the common icon. SPEED_GIS and SPEED
 * share the speed icon.
 */
private fun typeIcon(template: NotificationTemplate2): Int =
    when (template.controlType) {
    NotificationType.SOS -> R.drawable.ic_notification_type_sos
    NotificationType.GEOFENCES -> R.drawable.ic_notification_type_geofences
    NotificationType.SPEED_GIS, NotificationType.SPEED ->
        R.drawable.ic_notification_type_speed
    NotificationType.PARAMETER_IN_MESSAGE ->
        R.drawable.ic_notification_type_parameter_in_message
    NotificationType.DIGITAL_INPUT -> R.drawable.ic_notification_type_digital_input
    NotificationType.SENSOR_VALUE -> R.drawable.ic_notification_type_sensor_value
    NotificationType.OUTAGE -> R.drawable.ic_notification_type_outage
    NotificationType.SMS -> R.drawable.ic_notification_type_sms
    NotificationType.INTERPOSITION -> R.drawable.ic_notification_type_interposition
    NotificationType.ADDRESS -> R.drawable.ic_notification_type_address
    NotificationType.MESSAGES_COUNTER ->
        R.drawable.ic_notification_type_messages_counter
    NotificationType.FUEL_FILLING -> R.drawable.ic_notification_type_fuel_charge
    NotificationType.FUEL_THEFT -> R.drawable.ic_notification_type_fuel_theft
    NotificationType.ROUTE_CONTROL -> R.drawable.ic_notification_type_route_control
    NotificationType.DRIVER -> R.drawable.ic_notification_type_driver
    NotificationType.TRAILER -> R.drawable.ic_notification_type_traler
    NotificationType.TAG -> R.drawable.ic_notification_type_tag
    NotificationType.TAG_ALARM -> R.drawable.ic_notification_type_tag_alarm
    NotificationType.SERVICE_INTERVALS ->
        R.drawable.ic_notification_type_service_intervals
    NotificationType.IDLING -> R.drawable.ic_notification_type_stop
    else -> R.drawable.ic_notification_type_common
}
