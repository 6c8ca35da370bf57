/*
 * Holds one notification's settings as a mutable value: numeric timing and count limits, the ids
 * of the items it covers, and raw Gson trees for actions, control parameters and time limits.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * equals and hashCode cover every field, including the mutable JSON ones. The 0 defaults apply
 * only when an argument is omitted; an explicit null is still stored.
 */
data class NotificationData(
    val id: Long,
    var name: String?,
    val text: String?,
    var activationTime: Int? = 0,
    var deactivationTime: Int? = 0,
    var maxAlarmCount: Int? = 0,
    var maxTimeBetween: Int? = 0,
    var timeOfAlarm: Int? = 0,
    var minDurationAlertState: Int? = 0,
    var minDurationPreviousState: Int? = 0,
    var periodOfControl: Int? = 0,
    var flags: Int = 0,
    var timezone: Int = 0,
    var language: String? = null,
    var itemsIds: List<Long>,
    var actions: JsonArray,
    var controlType: String,
    var resourceId: Long,
    var alarmCount: Int = 0,
    var controlParameters: JsonObject? = null,
    var maxAlarmCountInterval: JsonObject? = null,
    var timeLimitation: JsonObject? = null,
    var expression: String?,
    var conditions: JsonObject?
)
