/*
 * Turns a unit history event into the drawable and string resources used to show it: marker
 * bitmaps, filled or outlined drawable ids, track map icons, a title, a track category, and
 * per-type icons for UnitEventType itself. The public entry points first look at the event's
 * UnitEventType, and for registered events they parse the trigger type with
 * TriggerType.fromString. Each family of helpers then maps that type to a resource. When
 * NewNotificationFlow.isNewFlowEnabled() is true and the type is AVL_TRIGGER_EXPRESSION, the
 * executed branch string decides instead: in the icon and category paths, an empty branch gives
 * the default, a branch joined by AND or OR gives the expression variant, and a single condition
 * is matched against NotificationEventType keys. Nothing is cached, and the feature flag and
 * ViewState.isSyncing are read again on every call, so one event can map differently as they
 * change.
 */
package app.unit.history

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import app.map.entities.TrackMapEventMarker
import app.events.UnitEventType
import app.list.toBitmap
import app.notifications3.NotificationEventType
import app.notifications5.NewNotificationFlow
import app.prefs.ViewState
import app.track2.TrackEventTrigger
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R

/**
 * Builds a marker bitmap for any event. Registered events get the trigger pin from getTriggerIcon,
 * and every other type gets a fixed drawable picked by its UnitEventType, converted through
 * context.toBitmap.
 */
fun getEventIcon(context: Context, event: UnitEvent): Bitmap {
    // Compares the raw type value before parsing it, so both the single and the total registered
    // event take the trigger pin path and never reach the when below, even though that when also
    // lists them.
    if (event.type == UnitEventType.REGISTERED_EVENT.value ||
        event.type == UnitEventType.TOTAL_REGISTERED_EVENT.value
    ) {
        return getTriggerIcon(context, event)
    }

    // fromValue may yield null for a value it does not know, and that case is handled by the
    // explicit null branch rather than by an else.
    val type = UnitEventType.fromValue(event.type)
    // The when has no else branch, so it must stay exhaustive: a new UnitEventType entry stops
    // this from compiling until the entry is placed here.
    return context.toBitmap(when (type) {
        UnitEventType.PARKING -> R.drawable.marker_parking
        UnitEventType.IGNITION -> R.drawable.marker_ignition
        UnitEventType.FUELING -> R.drawable.marker_fueling
        UnitEventType.NOTIFICATION -> R.drawable.marker_notification
        UnitEventType.CHARGING -> R.drawable.marker_charging
        UnitEventType.THEFT -> R.drawable.marker_theft
        UnitEventType.SPEEDING -> R.drawable.ic_speed_max
        // Trips and totals share the trip start marker.
        UnitEventType.TRIP,
        UnitEventType.TOTAL -> R.drawable.marker_trip_start
        // These types have no marker and resolve to 0, which is then passed to toBitmap unchanged.
        UnitEventType.NEXT,
        UnitEventType.PREVIOUS,
        UnitEventType.LOADING,
        UnitEventType.NO_DATA,
        UnitEventType.FUEL_CONSUMPTION,
        UnitEventType.EV_CONSUMPTION,
        UnitEventType.TOTAL_IGNITION,
        UnitEventType.REGISTERED_EVENT,
        UnitEventType.TOTAL_REGISTERED_EVENT,
        UnitEventType.EVENT_DIVIDER,
        null -> 0
    })
}

/**
 * Produces the map pin bitmap for a registered event from its trigger type. A missing trigger type
 * is replaced by an empty string so that fromString always gets a non-null argument, and any
 * string that fromString cannot parse yields the generic ring pin.
 */
fun getTriggerIcon(context: Context, event: UnitEvent): Bitmap {
    val triggerType = event.triggerType ?: ""
    val type = TriggerType.fromString(triggerType) ?: return context.toBitmap(R.drawable.ic_pin_ring)
    // Only the expression trigger under the new notification flow is decided by the executed
    // branch. With the flag off, an expression trigger goes through getTriggerPinIcon like any
    // other type.
    val iconRes = if (NewNotificationFlow.isNewFlowEnabled() && type == TriggerType.AVL_TRIGGER_EXPRESSION) {
        getExecutedBranchPinIcon(event.executedBranch)
    } else {
        getTriggerPinIcon(type)
    }
    return context.toBitmap(iconRes)
}

/**
 * Chooses the pin for an expression trigger from the text of the branch that fired. The checks run
 * in order: null or empty gives the ring, a compound condition gives the expression pin, and only
 * a single condition is compared with the notification keys.
 */
@DrawableRes
private fun getExecutedBranchPinIcon(executedBranch: String?): Int {
    if (executedBranch.isNullOrEmpty()) return R.drawable.ic_pin_ring
    // Example: "A AND B" has one operator match, so it is compound and returns the expression pin
    // before any key comparison. "ANDROID" has no word boundary after AND, so it counts as a
    // single condition.
    if (!isSingleCondition(executedBranch)) {
        return R.drawable.ic_pin_expression
    }
    // Keys are compared by whole-string equality, so a single condition with any extra text beside
    // a key falls to the ring default. Several keys share one pin, for example both geofence
    // directions and all three sensor keys.
    return when (executedBranch) {
        NotificationEventType.ALARM_TRIGGERED.key -> R.drawable.ic_pin_sos
        NotificationEventType.UNIT_ENTERED_GEOFENCE.key,
        NotificationEventType.UNIT_LEFT_GEOFENCE.key -> R.drawable.ic_pin_geozone
        NotificationEventType.PARAMETER_STATE_CHANGE.key -> R.drawable.ic_pin_settings_message
        NotificationEventType.ROAD_LIMITS_EXCEEDED.key,
        NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key -> R.drawable.ic_pin_speed
        NotificationEventType.DIGITAL_INPUT.key -> R.drawable.ic_pin_digital_input
        NotificationEventType.SENSOR_VALUE.key,
        NotificationEventType.SENSOR_CHANGE.key,
        NotificationEventType.SENSOR_RANGE.key -> R.drawable.ic_pin_sensor
        NotificationEventType.OUTAGE.key -> R.drawable.ic_pin_no_connect
        NotificationEventType.SMS.key -> R.drawable.ic_pin_sms
        NotificationEventType.INTERPOSITION.key -> R.drawable.ic_pin_interposition
        NotificationEventType.ADDRESS.key -> R.drawable.ic_pin_address
        NotificationEventType.MSGS_COUNTER.key -> R.drawable.ic_pin_max
        // The same key maps to the charged icon while ViewState.isSyncing is true. The result
        // can therefore differ between calls for one event if that state changes.
        NotificationEventType.FUEL_FILLING.key -> {
            if (ViewState.isSyncing) R.drawable.ic_pin_fuel_charged
            else R.drawable.ic_pin_fuel
        }
        // Battery charge uses the charged fuel pin whatever ViewState.isSyncing is; fuel filling
        // gets this same pin while syncing.
        NotificationEventType.BATTERY_CHARGE.key -> R.drawable.ic_pin_fuel_charged
        NotificationEventType.FUEL_THEFT.key -> R.drawable.ic_pin_theft
        NotificationEventType.ROUTE_CONTROL.key -> R.drawable.ic_pin_map
        NotificationEventType.DRIVER.key -> R.drawable.ic_pin_driver
        NotificationEventType.TRAILER.key -> R.drawable.ic_pin_trailer
        NotificationEventType.TAG.key -> R.drawable.ic_pin_passengers
        NotificationEventType.TAG_ALARM.key -> R.drawable.ic_pin_tag_alarm
        NotificationEventType.SERVICE_INTERVALS.key -> R.drawable.ic_pin_settings
        NotificationEventType.IDLE.key,
        NotificationEventType.IDLING.key,
        NotificationEventType.DOWNTIME.key -> R.drawable.ic_pin_idling
        else -> R.drawable.ic_pin_ring
    }
}

/**
 * Maps a parsed trigger type to its pin, and any value not listed gets the ring pin. Unlike the
 * other type mappers below, it matches on type.value rather than on the entry itself.
 */
@DrawableRes
private fun getTriggerPinIcon(type: TriggerType): Int {
    return when (type.value) {
        TriggerType.AVL_TRIGGER_ALARM.value -> R.drawable.ic_pin_sos
        TriggerType.AVL_TRIGGER_GEOZONE.value -> R.drawable.ic_pin_geozone
        TriggerType.AVL_TRIGGER_MSG_PARAM.value -> R.drawable.ic_pin_settings_message
        // Plain and GIS speed triggers both use the speed pin, and idling and downtime further
        // down also share one pin.
        TriggerType.AVL_TRIGGER_SPEED.value -> R.drawable.ic_pin_speed
        TriggerType.AVL_TRIGGER_SPEED_GIS.value -> R.drawable.ic_pin_speed
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT.value -> R.drawable.ic_pin_digital_input
        TriggerType.AVL_TRIGGER_SENSOR_VALUE.value -> R.drawable.ic_pin_sensor
        TriggerType.AVL_TRIGGER_OUTAGE.value -> R.drawable.ic_pin_no_connect
        TriggerType.AVL_TRIGGER_SMS.value -> R.drawable.ic_pin_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION.value -> R.drawable.ic_pin_interposition
        TriggerType.AVL_TRIGGER_ADDRESS.value -> R.drawable.ic_pin_address
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER.value -> R.drawable.ic_pin_max
        TriggerType.AVL_TRIGGER_FUEL_FILLING.value -> {
            if (ViewState.isSyncing) R.drawable.ic_pin_fuel_charged
            else R.drawable.ic_pin_fuel
        }
        TriggerType.AVL_TRIGGER_FUEL_THEFT.value -> R.drawable.ic_pin_theft
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL.value -> R.drawable.ic_pin_map
        TriggerType.AVL_TRIGGER_DRIVER.value -> R.drawable.ic_pin_driver
        TriggerType.AVL_TRIGGER_TRAILER.value -> R.drawable.ic_pin_trailer
        TriggerType.AVL_TRIGGER_TAG.value -> R.drawable.ic_pin_passengers
        TriggerType.AVL_TRIGGER_TAG_ALARM.value -> R.drawable.ic_pin_tag_alarm
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS.value -> R.drawable.ic_pin_settings
        TriggerType.AVL_TRIGGER_IDLING.value -> R.drawable.ic_pin_idling
        TriggerType.AVL_TRIGGER_DOWNTIME.value -> R.drawable.ic_pin_idling
        else -> R.drawable.ic_pin_ring
    }
}

/**
 * Returns the string resource for an event's title, or null when this function has no title for
 * the type. Callers must handle null, which covers ignition, notification, an unknown value and
 * every type not listed.
 */
@androidx.annotation.StringRes
fun getEventTitleRes(event: UnitEvent): Int? {
    val type = UnitEventType.fromValue(event.type)
    return when (type) {
        UnitEventType.PARKING -> R.string.event_text_parking
        // Ignition and notification are listed with an explicit null, which is the same result the
        // else branch gives.
        UnitEventType.IGNITION -> null
        UnitEventType.FUELING -> R.string.event_text_fueling
        UnitEventType.NOTIFICATION -> null
        UnitEventType.CHARGING -> R.string.battery_charge
        UnitEventType.THEFT -> R.string.event_text_theft
        UnitEventType.SPEEDING -> R.string.speeding
        // Only the single registered event delegates to the trigger title. The total registered
        // event is not listed and gets null, unlike getEventIcon, which sends both to the trigger
        // path.
        UnitEventType.REGISTERED_EVENT -> getTriggerTitleRes(event)
        else -> null
    }
}

/**
 * Goes straight to the trigger track icon for the marker's event without checking its
 * UnitEventType. So an event with no parseable trigger type gets the track ring, not the
 * type-based icon that getEventTrackIcon would pick.
 */
fun getClusterItemIcon(context: Context, clusterItem: TrackMapEventMarker): Bitmap {
    return context.toBitmap(getTriggerTrackIcon(clusterItem.event))
}

/**
 * Returns a drawable id, not a bitmap, for a registered event in filled or outlined style, and
 * filled picks the filled variant in every branch. It follows the same parsing and flag check as
 * getTriggerIcon, with the ring pair as the fallback.
 */
fun getTriggerRegularIcon(event: UnitEvent, filled: Boolean): Int {
    val triggerType = event.triggerType ?: ""
    // The return inside the run block exits the whole function, so an unparseable trigger type
    // never reaches the flag check below.
    val type = TriggerType.fromString(triggerType) ?: run {
        return if (filled) {
            R.drawable.ic_reg_ring_filled
        } else {
            R.drawable.ic_reg_ring_outlined
        }
    }
    return if (NewNotificationFlow.isNewFlowEnabled() && type == TriggerType.AVL_TRIGGER_EXPRESSION) {
        getExecutedBranchRegularIcon(event.executedBranch, filled)
    } else {
        getTypeRegularIcon(type, filled)
    }
}

/**
 * Works like getExecutedBranchPinIcon with the same order of checks, except that filled splits
 * each result into a filled or an outlined drawable.
 */
private fun getExecutedBranchRegularIcon(executedBranch: String?, filled: Boolean): Int {
    if (executedBranch.isNullOrEmpty()) return if (filled) R.drawable.ic_reg_ring_filled else R.drawable.ic_reg_ring_outlined
    if (!isSingleCondition(executedBranch)) return if (filled) R.drawable.ic_reg_expression_filled else R.drawable.ic_reg_expression_outlined

    // Example: a branch "X OR Y" with filled false has already returned the outlined expression
    // icon above. A branch equal to the digital input key with filled true returns
    // ic_reg_digital_input_filled.
    return when (executedBranch) {
        NotificationEventType.ALARM_TRIGGERED.key -> {
            if (filled) R.drawable.ic_reg_event_sos_filled
            else R.drawable.ic_reg_event_sos_outlined
        }
        NotificationEventType.UNIT_ENTERED_GEOFENCE.key,
        NotificationEventType.UNIT_LEFT_GEOFENCE.key -> {
            if (filled) R.drawable.ic_reg_geofence_filled
            else R.drawable.ic_reg_geofence_outlined
        }
        NotificationEventType.PARAMETER_STATE_CHANGE.key -> {
            if (filled) R.drawable.ic_reg_param_in_message_filled
            else R.drawable.ic_reg_param_in_message_outlined
        }
        NotificationEventType.ROAD_LIMITS_EXCEEDED.key,
        NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key -> {
            if (filled) R.drawable.ic_reg_event_speed_filled
            else R.drawable.ic_reg_event_speed_outlined
        }
        NotificationEventType.DIGITAL_INPUT.key -> {
            if (filled) R.drawable.ic_reg_digital_input_filled
            else R.drawable.ic_reg_digital_input_outlined
        }
        NotificationEventType.SENSOR_VALUE.key,
        NotificationEventType.SENSOR_CHANGE.key,
        NotificationEventType.SENSOR_RANGE.key -> {
            if (filled) R.drawable.ic_reg_sensor_value_filled
            else R.drawable.ic_reg_sensor_value_outlined
        }
        NotificationEventType.OUTAGE.key -> {
            if (filled) R.drawable.ic_reg_outage_filled
            else R.drawable.ic_reg_outage_outlined
        }
        NotificationEventType.SMS.key -> {
            if (filled) R.drawable.ic_reg_sms_filled
            else R.drawable.ic_reg_sms_outlined
        }
        NotificationEventType.INTERPOSITION.key -> {
            if (filled) R.drawable.ic_reg_interposition_filled
            else R.drawable.ic_reg_interposition_outlined
        }
        NotificationEventType.ADDRESS.key -> {
            if (filled) R.drawable.ic_reg_address_filled
            else R.drawable.ic_reg_address_outlined
        }
        NotificationEventType.MSGS_COUNTER.key -> {
            if (filled) R.drawable.ic_reg_messages_counter_filled
            else R.drawable.ic_reg_messages_counter_outlined
        }
        // Depends on ViewState.isSyncing at call time, like the pin and track mappings of the
        // same key.
        NotificationEventType.FUEL_FILLING.key -> {
            if (ViewState.isSyncing) {
                if (filled) R.drawable.ic_reg_filling_charged_filled
                else R.drawable.ic_reg_filling_charged_outlined
            } else {
                if (filled) R.drawable.ic_reg_filling_filled
                else R.drawable.ic_reg_filling_outlined
            }
        }
        // Battery charge always uses the charged filling pair, which fuel filling uses only during
        // sync.
        NotificationEventType.BATTERY_CHARGE.key -> {
            if (filled) R.drawable.ic_reg_filling_charged_filled
            else R.drawable.ic_reg_filling_charged_outlined

        }
        NotificationEventType.FUEL_THEFT.key -> {
            if (filled) R.drawable.ic_reg_fuel_theft_filled
            else R.drawable.ic_reg_fuel_theft_outlined
        }
        NotificationEventType.ROUTE_CONTROL.key -> {
            if (filled) R.drawable.ic_reg_route_filled
            else R.drawable.ic_reg_route_outlined
        }
        NotificationEventType.DRIVER.key -> {
            if (filled) R.drawable.ic_reg_driver_filled
            else R.drawable.ic_reg_driver_outlined
        }
        NotificationEventType.TRAILER.key -> {
            if (filled) R.drawable.ic_reg_trailer_filled
            else R.drawable.ic_reg_trailer_outlined
        }
        NotificationEventType.TAG.key -> {
            if (filled) R.drawable.ic_reg_tag_filled
            else R.drawable.ic_reg_tag_outlined
        }
        NotificationEventType.TAG_ALARM.key -> {
            if (filled) R.drawable.ic_reg_tag_alarm_filled
            else R.drawable.ic_reg_tag_alarm_sos_outlined
        }
        NotificationEventType.SERVICE_INTERVALS.key -> {
            if (filled) R.drawable.ic_reg_maintenance_filled
            else R.drawable.ic_reg_maintenance_outlined
        }
        NotificationEventType.IDLE.key,
        NotificationEventType.IDLING.key,
        NotificationEventType.DOWNTIME.key -> {
            if (filled) R.drawable.ic_reg_idling_filled
            else R.drawable.ic_reg_idling_outlined
        }
        else -> {
            // default icon for unknown/unsupported event type
            if (filled) R.drawable.ic_reg_ring_filled
            else R.drawable.ic_reg_ring_outlined
        }
    }
}

/**
 * Maps a parsed trigger type to its filled or outlined icon by matching entries directly. Any
 * entry not listed, such as AVL_TRIGGER_EXPRESSION when the new flow is off, gets the ring pair
 * from else.
 */
private fun getTypeRegularIcon(type: TriggerType, filled: Boolean): Int {
    return when (type) {
        TriggerType.AVL_TRIGGER_ALARM -> {
            if (filled) R.drawable.ic_reg_event_sos_filled
            else R.drawable.ic_reg_event_sos_outlined
        }
        TriggerType.AVL_TRIGGER_GEOZONE -> {
            if (filled) R.drawable.ic_reg_geofence_filled
            else R.drawable.ic_reg_geofence_outlined
        }
        TriggerType.AVL_TRIGGER_MSG_PARAM -> {
            if (filled) R.drawable.ic_reg_param_in_message_filled
            else R.drawable.ic_reg_param_in_message_outlined
        }
        TriggerType.AVL_TRIGGER_SPEED,
        TriggerType.AVL_TRIGGER_SPEED_GIS -> {
            if (filled) R.drawable.ic_reg_event_speed_filled
            else R.drawable.ic_reg_event_speed_outlined
        }
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> {
            if (filled) R.drawable.ic_reg_digital_input_filled
            else R.drawable.ic_reg_digital_input_outlined
        }
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> {
            if (filled) R.drawable.ic_reg_sensor_value_filled
            else R.drawable.ic_reg_sensor_value_outlined
        }
        TriggerType.AVL_TRIGGER_OUTAGE -> {
            if (filled) R.drawable.ic_reg_outage_filled
            else R.drawable.ic_reg_outage_outlined
        }
        TriggerType.AVL_TRIGGER_SMS -> {
            if (filled) R.drawable.ic_reg_sms_filled
            else R.drawable.ic_reg_sms_outlined
        }
        TriggerType.AVL_TRIGGER_INTERPOSITION -> {
            if (filled) R.drawable.ic_reg_interposition_filled
            else R.drawable.ic_reg_interposition_outlined
        }
        TriggerType.AVL_TRIGGER_ADDRESS -> {
            if (filled) R.drawable.ic_reg_address_filled
            else R.drawable.ic_reg_address_outlined
        }
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> {
            if (filled) R.drawable.ic_reg_messages_counter_filled
            else R.drawable.ic_reg_messages_counter_outlined
        }
        // Fuel filling is the only case here that also depends on ViewState.isSyncing; it gives
        // the charged pair while syncing.
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> {
            if (ViewState.isSyncing) {
                if (filled) R.drawable.ic_reg_filling_charged_filled
                else R.drawable.ic_reg_filling_charged_outlined
            } else {
                if (filled) R.drawable.ic_reg_filling_filled
                else R.drawable.ic_reg_filling_outlined
            }
        }
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> {
            if (filled) R.drawable.ic_reg_fuel_theft_filled
            else R.drawable.ic_reg_fuel_theft_outlined
        }
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> {
            if (filled) R.drawable.ic_reg_route_filled
            else R.drawable.ic_reg_route_outlined
        }
        TriggerType.AVL_TRIGGER_DRIVER -> {
            if (filled) R.drawable.ic_reg_driver_filled
            else R.drawable.ic_reg_driver_outlined
        }
        TriggerType.AVL_TRIGGER_TRAILER -> {
            if (filled) R.drawable.ic_reg_trailer_filled
            else R.drawable.ic_reg_trailer_outlined
        }
        TriggerType.AVL_TRIGGER_TAG -> {
            if (filled) R.drawable.ic_reg_tag_filled
            else R.drawable.ic_reg_tag_outlined
        }
        TriggerType.AVL_TRIGGER_TAG_ALARM -> {
            if (filled) R.drawable.ic_reg_tag_alarm_filled
            else R.drawable.ic_reg_tag_alarm_sos_outlined
        }
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> {
            if (filled) R.drawable.ic_reg_maintenance_filled
            else R.drawable.ic_reg_maintenance_outlined
        }
        TriggerType.AVL_TRIGGER_IDLING,
        TriggerType.AVL_TRIGGER_DOWNTIME -> {
            if (filled) R.drawable.ic_reg_idling_filled
            else R.drawable.ic_reg_idling_outlined
        }
        else -> {
            // default icon for unknown/unsupported event type
            if (filled) R.drawable.ic_reg_ring_filled
            else R.drawable.ic_reg_ring_outlined
        }
    }
}

/**
 * Returns the title resource for a registered event, or null. Unlike the icon helpers, a missing
 * trigger type returns null at once instead of being parsed as an empty string, and an unparseable
 * one also gives null.
 */
@androidx.annotation.StringRes
fun getTriggerTitleRes(event: UnitEvent): Int? {
    val triggerType = event.triggerType ?: return null
    val type = TriggerType.fromString(triggerType) ?: return null
    // The split matches the icon helpers: the executed branch decides only for an expression
    // trigger under the new notification flow.
    return if (NewNotificationFlow.isNewFlowEnabled() && type == TriggerType.AVL_TRIGGER_EXPRESSION) {
        getExecutedBranchTitleRes(event.executedBranch)
    } else {
        getTypeTitleRes(type)
    }
}

/**
 * Maps the executed branch to a title without the empty and compound checks that the icon helpers
 * make. The whole string is compared with the keys, so a compound branch gets a title only if it
 * equals a key, and otherwise null.
 */
@androidx.annotation.StringRes
private fun getExecutedBranchTitleRes(executedBranch: String?): Int? {
    // null is listed first, so it returns null before any key comparison.
    return when (executedBranch) {
        null -> null
        NotificationEventType.ALARM_TRIGGERED.key -> R.string.notification_alarm_name
        NotificationEventType.UNIT_ENTERED_GEOFENCE.key,
        NotificationEventType.UNIT_LEFT_GEOFENCE.key -> R.string.notification_geofences_name
        NotificationEventType.PARAMETER_STATE_CHANGE.key -> R.string.notification_param_in_msg_name
        NotificationEventType.ROAD_LIMITS_EXCEEDED.key,
        NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key -> R.string.notification_speed
        NotificationEventType.DIGITAL_INPUT.key -> R.string.notification_digital_input
        NotificationEventType.SENSOR_VALUE.key,
        NotificationEventType.SENSOR_CHANGE.key,
        NotificationEventType.SENSOR_RANGE.key -> R.string.notification_sensor_value
        NotificationEventType.OUTAGE.key -> R.string.notification_outage
        NotificationEventType.SMS.key -> R.string.notification_sms
        NotificationEventType.INTERPOSITION.key -> R.string.notification_interposition
        NotificationEventType.ADDRESS.key -> R.string.notification_address
        NotificationEventType.MSGS_COUNTER.key -> R.string.notification_messages_counter
        // While syncing, fuel filling shares the combined fuel filling or battery charge title
        // with the battery charge key.
        NotificationEventType.FUEL_FILLING.key -> if (ViewState.isSyncing)
            R.string.notification_fuel_filling_or_battery_charge
        else
            R.string.notification_fuel_filling
        NotificationEventType.BATTERY_CHARGE.key -> R.string.notification_fuel_filling_or_battery_charge
        NotificationEventType.FUEL_THEFT.key -> R.string.notification_fuel_theft
        NotificationEventType.ROUTE_CONTROL.key -> R.string.notification_route_control
        NotificationEventType.DRIVER.key -> R.string.notification_driver
        NotificationEventType.TRAILER.key -> R.string.notification_trailer
        NotificationEventType.TAG.key -> R.string.notification_tag
        NotificationEventType.TAG_ALARM.key -> R.string.notification_tag_alarm
        NotificationEventType.SERVICE_INTERVALS.key -> R.string.notification_service_intervals
        NotificationEventType.IDLE.key,
        NotificationEventType.IDLING.key,
        NotificationEventType.DOWNTIME.key -> R.string.notification_idle_1
        else -> null // Unknown or unsupported event type
    }
}

/**
 * Uses the same groupings as getTypeRegularIcon, but returns a title, for example speed with GIS
 * speed and idling with downtime. Entries not listed give null.
 */
@androidx.annotation.StringRes
private fun getTypeTitleRes(type: TriggerType): Int? {
    return when (type) {
        TriggerType.AVL_TRIGGER_ALARM -> R.string.notification_alarm_name
        TriggerType.AVL_TRIGGER_GEOZONE -> R.string.notification_geofences_name
        TriggerType.AVL_TRIGGER_MSG_PARAM -> R.string.notification_param_in_msg_name
        TriggerType.AVL_TRIGGER_SPEED,
        TriggerType.AVL_TRIGGER_SPEED_GIS -> R.string.notification_speed
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.string.notification_digital_input
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.string.notification_sensor_value
        TriggerType.AVL_TRIGGER_OUTAGE -> R.string.notification_outage
        TriggerType.AVL_TRIGGER_SMS -> R.string.notification_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION -> R.string.notification_interposition
        TriggerType.AVL_TRIGGER_ADDRESS -> R.string.notification_address
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.string.notification_messages_counter
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> {
            if (ViewState.isSyncing) R.string.notification_fuel_filling_or_battery_charge
            else R.string.notification_fuel_filling
        }
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.string.notification_fuel_theft
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.string.notification_route_control
        TriggerType.AVL_TRIGGER_DRIVER -> R.string.notification_driver
        TriggerType.AVL_TRIGGER_TRAILER -> R.string.notification_trailer
        TriggerType.AVL_TRIGGER_TAG -> R.string.notification_tag
        TriggerType.AVL_TRIGGER_TAG_ALARM -> R.string.notification_tag_alarm
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.string.notification_service_intervals
        TriggerType.AVL_TRIGGER_IDLING,
        TriggerType.AVL_TRIGGER_DOWNTIME -> R.string.notification_idle_1
        else -> null // Unknown or unsupported event type
    }
}

/**
 * Returns the track map drawable id for an event. Ignition, notification and every type without
 * its own icon share the track ring.
 */
fun getEventTrackIcon(event: UnitEvent): Int {
    val type = UnitEventType.fromValue(event.type)
    return when (type) {
        UnitEventType.PARKING -> R.drawable.ic_track_map_event_parking
        UnitEventType.IGNITION -> R.drawable.ic_track_ring
        UnitEventType.FUELING -> R.drawable.ic_track_map_event_fuel_filling
        UnitEventType.NOTIFICATION -> R.drawable.ic_track_ring
        UnitEventType.CHARGING -> R.drawable.ic_track_charging
        UnitEventType.THEFT -> R.drawable.ic_track_map_event_fuel_drain
        UnitEventType.SPEEDING -> R.drawable.ic_track_map_event_speedings
        // As in getEventTitleRes, only the single registered event reaches the trigger path, and
        // the total registered event falls to else.
        UnitEventType.REGISTERED_EVENT -> getTriggerTrackIcon(event)
        else -> R.drawable.ic_track_ring
    }
}

/**
 * Returns the track map drawable id for a trigger, as getTriggerIcon does for a pin bitmap. Both
 * getEventTrackIcon and getClusterItemIcon call it, so they show the same icon for a registered
 * event.
 */
@DrawableRes
private fun getTriggerTrackIcon(event: UnitEvent): Int {
    val triggerType = event.triggerType ?: ""
    val type = TriggerType.fromString(triggerType) ?: return R.drawable.ic_track_ring
    return if (NewNotificationFlow.isNewFlowEnabled() && type == TriggerType.AVL_TRIGGER_EXPRESSION) {
        getExecutedBranchTrackIcon(event.executedBranch)
    } else {
        getTypeTrackIcon(type)
    }
}

/**
 * Uses the same order of checks as the pin version: null or empty gives the track ring, a compound
 * branch gives the expression track icon, and a single condition is matched against the keys by
 * whole-string equality.
 */
@DrawableRes
private fun getExecutedBranchTrackIcon(executedBranch: String?): Int {
    if (executedBranch.isNullOrEmpty()) return R.drawable.ic_track_ring
    if (!isSingleCondition(executedBranch)) return R.drawable.ic_track_reg_event_expression

    return when (executedBranch) {
        NotificationEventType.ALARM_TRIGGERED.key -> R.drawable.ic_track_map_reg_event_sos
        NotificationEventType.UNIT_ENTERED_GEOFENCE.key,
        NotificationEventType.UNIT_LEFT_GEOFENCE.key -> R.drawable.ic_track_map_reg_event_geofence
        NotificationEventType.PARAMETER_STATE_CHANGE.key -> R.drawable.ic_track_map_reg_event_msg_param
        NotificationEventType.ROAD_LIMITS_EXCEEDED.key,
        NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key -> R.drawable.ic_track_map_reg_event_speed
        NotificationEventType.DIGITAL_INPUT.key -> R.drawable.ic_track_map_reg_event_digital_input
        NotificationEventType.SENSOR_VALUE.key,
        NotificationEventType.SENSOR_CHANGE.key,
        NotificationEventType.SENSOR_RANGE.key -> R.drawable.ic_track_map_reg_event_sensor_value
        NotificationEventType.OUTAGE.key -> R.drawable.ic_track_map_reg_event_outage
        NotificationEventType.SMS.key -> R.drawable.ic_track_map_reg_event_sms
        NotificationEventType.INTERPOSITION.key -> R.drawable.ic_track_map_reg_event_interposition
        NotificationEventType.ADDRESS.key -> R.drawable.ic_track_map_reg_event_address
        NotificationEventType.MSGS_COUNTER.key -> R.drawable.ic_track_map_reg_event_messages_counter
        NotificationEventType.FUEL_FILLING.key -> {
            // The fuel filling track icon follows the same sync rule as the pin and regular
            // mappings of this key.
            if (ViewState.isSyncing) R.drawable.ic_track_map_reg_event_charging_filling
            else R.drawable.ic_track_map_reg_event_fuel_filling
        }
        NotificationEventType.BATTERY_CHARGE.key -> R.drawable.ic_track_map_reg_event_charging_filling
        NotificationEventType.FUEL_THEFT.key -> R.drawable.ic_track_map_reg_event_fuel_drain
        NotificationEventType.ROUTE_CONTROL.key -> R.drawable.ic_track_map_reg_event_rote
        NotificationEventType.DRIVER.key -> R.drawable.ic_track_map_reg_event_driver
        NotificationEventType.TRAILER.key -> R.drawable.ic_track_map_reg_event_trailer
        NotificationEventType.TAG.key -> R.drawable.ic_track_map_reg_event_passanger_activity
        NotificationEventType.TAG_ALARM.key -> R.drawable.ic_track_map_reg_event_passanger_sos
        NotificationEventType.SERVICE_INTERVALS.key -> R.drawable.ic_track_map_reg_event_maintaince
        NotificationEventType.IDLE.key,
        NotificationEventType.IDLING.key,
        NotificationEventType.DOWNTIME.key -> R.drawable.ic_track_map_reg_event_idling
        else -> R.drawable.ic_track_ring // Unknown or unsupported event type
    }
}

/**
 * Maps a parsed trigger type to its track icon by entry; entries not listed fall back to the track
 * ring.
 */
@DrawableRes
private fun getTypeTrackIcon(type: TriggerType): Int {
    return when (type) {
        TriggerType.AVL_TRIGGER_ALARM -> R.drawable.ic_track_map_reg_event_sos
        TriggerType.AVL_TRIGGER_GEOZONE -> R.drawable.ic_track_map_reg_event_geofence
        TriggerType.AVL_TRIGGER_MSG_PARAM -> R.drawable.ic_track_map_reg_event_msg_param
        TriggerType.AVL_TRIGGER_SPEED,
        TriggerType.AVL_TRIGGER_SPEED_GIS-> R.drawable.ic_track_map_reg_event_speed
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.drawable.ic_track_map_reg_event_digital_input
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.drawable.ic_track_map_reg_event_sensor_value
        TriggerType.AVL_TRIGGER_OUTAGE -> R.drawable.ic_track_map_reg_event_outage
        TriggerType.AVL_TRIGGER_SMS -> R.drawable.ic_track_map_reg_event_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION -> R.drawable.ic_track_map_reg_event_interposition
        TriggerType.AVL_TRIGGER_ADDRESS -> R.drawable.ic_track_map_reg_event_address
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.drawable.ic_track_map_reg_event_messages_counter
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> {
            if (ViewState.isSyncing) R.drawable.ic_track_map_reg_event_charging_filling
            else R.drawable.ic_track_map_reg_event_fuel_filling
        }
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.drawable.ic_track_map_reg_event_fuel_drain
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.drawable.ic_track_map_reg_event_rote
        TriggerType.AVL_TRIGGER_DRIVER -> R.drawable.ic_track_map_reg_event_driver
        TriggerType.AVL_TRIGGER_TRAILER -> R.drawable.ic_track_map_reg_event_trailer
        TriggerType.AVL_TRIGGER_TAG -> R.drawable.ic_track_map_reg_event_passanger_activity
        TriggerType.AVL_TRIGGER_TAG_ALARM -> R.drawable.ic_track_map_reg_event_passanger_sos
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.drawable.ic_track_map_reg_event_maintaince
        TriggerType.AVL_TRIGGER_IDLING,
        TriggerType.AVL_TRIGGER_DOWNTIME -> R.drawable.ic_track_map_reg_event_idling
        else -> R.drawable.ic_track_ring // Unknown or unsupported event type
    }
}

/**
 * Sorts a registered event into a TrackEventTrigger by the same decision path as the icon helpers,
 * so the category and the icon see the same empty, compound or single branch.
 */
fun getEventCategory(event: UnitEvent): TrackEventTrigger {
    val triggerType = event.triggerType ?: ""
    // A trigger type that fromString cannot parse gives UNKNOWN without reading the flag.
    val type = TriggerType.fromString(triggerType) ?: return TrackEventTrigger.UNKNOWN
    return if (NewNotificationFlow.isNewFlowEnabled() && type == TriggerType.AVL_TRIGGER_EXPRESSION) {
        val executedBranch = event.executedBranch
        if (executedBranch.isNullOrEmpty()) {
            TrackEventTrigger.UNKNOWN
        } else if (!isSingleCondition(executedBranch)) {
            TrackEventTrigger.EXPRESSION
        } else {
            // Here findByTriggerType receives the branch string, but on the other path it receives
            // type.value, so one lookup is fed both notification keys and trigger type values.
            TrackEventTrigger.findByTriggerType(executedBranch)
        }
    } else {
        TrackEventTrigger.findByTriggerType(type.value)
    }
}

// True when the branch is non-empty and contains no AND/OR operators
private fun isSingleCondition(expression: String?): Boolean {
    // The match count plus one equals one only when there are no matches. Example: "A AND B OR C"
    // yields two matches, and 3 is not 1, so the result is false; lowercase "a and b" yields none
    // because the regex is case-sensitive, so the result is true. The null or empty check runs
    // first, so findAll never sees null.
    return !expression.isNullOrEmpty() && Regex("\\b(AND|OR)\\b").findAll(expression).count() + 1 == 1
}

/**
 * Gives the highlighted icon for each UnitEventType, or 0 where the type has none. There is no
 * else branch, so a new UnitEventType entry must be added here before the code compiles.
 */
@DrawableRes
fun UnitEventType.getActiveIconRes() = when (this) {
    UnitEventType.PARKING -> R.drawable.ic_parking_active
    UnitEventType.NEXT,
    UnitEventType.PREVIOUS,
    UnitEventType.LOADING -> 0
    UnitEventType.TRIP -> R.drawable.ic_trip_active
    UnitEventType.THEFT -> R.drawable.ic_fuel_theft_active
    UnitEventType.CHARGING -> R.drawable.ic_charging_active
    UnitEventType.FUELING -> R.drawable.ic_fuel_filling_active
    UnitEventType.NO_DATA -> 0
    UnitEventType.TOTAL -> R.drawable.ic_total
    UnitEventType.IGNITION -> R.drawable.ic_ignition_active
    UnitEventType.FUEL_CONSUMPTION -> 0
    UnitEventType.EV_CONSUMPTION -> 0
    UnitEventType.TOTAL_IGNITION -> 0
    UnitEventType.REGISTERED_EVENT -> 0
    UnitEventType.TOTAL_REGISTERED_EVENT -> 0
    UnitEventType.EVENT_DIVIDER -> 0
    UnitEventType.SPEEDING -> 0
    // Notification uses the same marker drawable in both the active and the normal form, as total
    // does with ic_total.
    UnitEventType.NOTIFICATION -> R.drawable.marker_notification
}

/**
 * Returns the normal-state icon for each type. It has the same set of zero entries as
 * getActiveIconRes, so a type that gains or loses an icon needs a change in both.
 */
@DrawableRes
fun UnitEventType.getNormalIconRes() = when (this) {
    UnitEventType.PARKING -> R.drawable.ic_parking
    UnitEventType.NEXT,
    UnitEventType.PREVIOUS,
    UnitEventType.LOADING -> 0
    UnitEventType.TRIP -> R.drawable.ic_trip
    UnitEventType.THEFT -> R.drawable.ic_fuel_theft_normal
    UnitEventType.CHARGING -> R.drawable.ic_charging_normal
    UnitEventType.FUELING -> R.drawable.ic_fuel_filling_normal
    UnitEventType.NO_DATA -> 0
    UnitEventType.TOTAL -> R.drawable.ic_total
    UnitEventType.IGNITION -> R.drawable.ic_ignition_normal
    UnitEventType.FUEL_CONSUMPTION -> 0
    UnitEventType.EV_CONSUMPTION -> 0
    UnitEventType.TOTAL_IGNITION -> 0
    UnitEventType.REGISTERED_EVENT -> 0
    UnitEventType.TOTAL_REGISTERED_EVENT -> 0
    UnitEventType.EVENT_DIVIDER -> 0
    UnitEventType.SPEEDING -> 0
    UnitEventType.NOTIFICATION -> R.drawable.marker_notification
}
