/*
 * Holds one notification template read from JSON by Gson, with each short wire key mapped to a
 * named property through SerializedName. Nested parts such as actions, control type, schedules and
 * conditions stay as raw Gson JSON trees, not typed objects.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.google.gson.annotations.SerializedName

/**
 * Only id and text are read-only, so callers can change the rest of a parsed template in place;
 * the generated equals and hashCode compare itemsIds by array reference.
 */
data class NotificationTemplateDetailed(
        @SerializedName("id") val id: Long,
        @SerializedName("n") var name: String,
        @SerializedName("txt") val text: String,
        @SerializedName("ta") var activationTime: Int,
        @SerializedName("td") var deactivationTime: Int,
        @SerializedName("ma") var maxAlarmCount: Int,
        @SerializedName("mmtd") var maxTimeBetween: Int,
        @SerializedName("cdt") var timeOfAlarm: Int,
        @SerializedName("mast") var minDurationAlertState: Int,
        @SerializedName("mpst") var minDurationPreviousState: Int,
        @SerializedName("cp") var periodOfControl: Int,
        @SerializedName("fl") var flags: Int,
        @SerializedName("tz") var timezone: Int,
        @SerializedName("la") var language: String,
        @SerializedName("un") var itemsIds: Array<Long>,
        @SerializedName("act") var actions: JsonArray,
        @SerializedName("trg") var controlType: JsonObject,
        @SerializedName("ac") var alarmCount: Int,
        @SerializedName("ctrl_sch") var maxAlarmCountInterval: JsonObject?,
        @SerializedName("sch") var timeLimitation: JsonObject?,
        @SerializedName("expression") var expression: String?,
        @SerializedName("conditions") var conditions: JsonObject?
) {
    /**
     * Because it is declared in the body, resourceId is left out of equals, hashCode, copy and
     * toString; with no SerializedName, Gson matches it by its own name.
     */
    var resourceId: Long? = 0
}
