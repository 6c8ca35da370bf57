/*
 * Holds one notification template that Gson reads and writes through the short JSON keys named in
 * each SerializedName annotation. The primary constructor carries every wire field, and equals and
 * hashCode are written out over those same fields so that the itemsIds array compares by content
 * instead of by reference. createEmpty builds a blank instance from an id, and resourceId lives in
 * the class body, so it is kept outside the constructor-based equality, hashing and copy.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The annotations use the field target so they land on the JVM backing fields, which is where Gson
 * looks for SerializedName.
 */
data class NotificationTemplate constructor(
        @field:[SerializedName("id")]
        val id: Long,
        @field:[SerializedName("n")]
        val name: String?,
        @field:[SerializedName("txt")]
        val text: String?,
        @field:[SerializedName("ta")]
        var activationTime: Int?,
        @field:[SerializedName("td")]
        var deactivationTime: Int?,
        @field:[SerializedName("ma")]
        var maxAlarmCount: Int?,
        @field:[SerializedName("mmtd")]
        var maxTimeBetween: Int?,
        @field:[SerializedName("cdt")]
        var timeOfAlarm: Int?,
        @field:[SerializedName("mast")]
        var minDurationAlertState: Int?,
        @field:[SerializedName("mpst")]
        var minDurationPreviousState: Int?,
        @field:[SerializedName("cp")]
        var periodOfControl: Int?,
        @field:[SerializedName("fl")]
        var flags: Int,
        @field:[SerializedName("tz")]
        var timezone: Int,
        @field:[SerializedName("la")]
        var language: String?,
        @field:[SerializedName("un")]
        var itemsIds: Array<Long>,
        @field:[SerializedName("act")]
        var actions: JsonArray,
        @field:[SerializedName("trg")]
        var controlType: String,
        @field:[SerializedName("ac")]
        var alarmCount: Int,
        @field:[SerializedName("trg_p")]
        var controlParameters: JsonObject?,
        @field:[SerializedName("expression")]
        var expression: String?,
        @field:[SerializedName("conditions")]
        var conditions: JsonObject?
) {
    companion object {
        /**
         * Sets every numeric field to 0, every string to empty, itemsIds to an empty array,
         * actions to an empty JsonArray, and controlParameters and conditions to empty
         * JsonObjects, while expression stays null; createEmpty(5), for example, differs from
         * createEmpty(6) only in id.
         */
        fun createEmpty(id: Long): NotificationTemplate{
            return NotificationTemplate(id,"", "",0,0,0,0,0,0,0,0,
                    0,0,"", arrayOf<Long>(), JsonArray() ,"",0, JsonObject(),null, JsonObject())
        }
    }
    // Because this is not a constructor parameter, it takes no part in equals, hashCode, copy or
    // componentN, and it starts at 0 rather than null.
    var resourceId: Long? = 0

    // Checks every constructor property in declaration order and returns false at the first
    // mismatch; the Gson JSON fields compare structurally by their contents.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationTemplate) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (text != other.text) return false
        if (activationTime != other.activationTime) return false
        if (deactivationTime != other.deactivationTime) return false
        if (maxAlarmCount != other.maxAlarmCount) return false
        if (maxTimeBetween != other.maxTimeBetween) return false
        if (timeOfAlarm != other.timeOfAlarm) return false
        if (minDurationAlertState != other.minDurationAlertState) return false
        if (minDurationPreviousState != other.minDurationPreviousState) return false
        if (periodOfControl != other.periodOfControl) return false
        if (flags != other.flags) return false
        if (timezone != other.timezone) return false
        if (language != other.language) return false
        // the ids array is compared by content
        if (!itemsIds.contentEquals(other.itemsIds)) return false
        if (actions != other.actions) return false
        if (controlType != other.controlType) return false
        if (alarmCount != other.alarmCount) return false
        if (controlParameters != other.controlParameters) return false
        if (expression != other.expression) return false
        if (conditions != other.conditions) return false

        return true
    }

    // Folds the same fields that equals checks, as result = 31 * result + fieldHash, with null
    // counting as 0; with id 1 and a null name, the first two steps give 1 and then 31. Since most
    // fields are var, changing one alters the hash, so a template should not be mutated while it
    // sits in a hash-based collection.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (activationTime?.hashCode() ?: 0)
        result = 31 * result + (deactivationTime?.hashCode() ?: 0)
        result = 31 * result + (maxAlarmCount?.hashCode() ?: 0)
        result = 31 * result + (maxTimeBetween?.hashCode() ?: 0)
        result = 31 * result + (timeOfAlarm?.hashCode() ?: 0)
        result = 31 * result + (minDurationAlertState?.hashCode() ?: 0)
        result = 31 * result + (minDurationPreviousState?.hashCode() ?: 0)
        result = 31 * result + (periodOfControl?.hashCode() ?: 0)
        result = 31 * result + flags.hashCode()
        result = 31 * result + timezone.hashCode()
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + itemsIds.contentHashCode()
        result = 31 * result + actions.hashCode()
        result = 31 * result + controlType.hashCode()
        result = 31 * result + alarmCount.hashCode()
        result = 31 * result + (controlParameters?.hashCode() ?: 0)
        result = 31 * result + (expression?.hashCode() ?: 0)
        result = 31 * result + (conditions?.hashCode() ?: 0)
        return result
    }
}
