package com.jalberix.wialon.data.repository.notification

import com.google.gson.i_2
import com.google.gson.o_2

import ji.c_2

/**
 * Generated equals and hashCode compare itemsIds by array reference, so two instances holding
 * equal ids in separate arrays are unequal.
 */
data class NotificationTemplateDetailed(
        @c_2("id") val id: Long,
        @c_2("n") var name: String,
        @c_2("txt") val text: String,
        @c_2("ta") var activationTime: Int,
        @c_2("td") var deactivationTime: Int,
        @c_2("ma") var maxAlarmCount: Int,
        @c_2("mmtd") var maxTimeBetween: Int,
        @c_2("cdt") var timeOfAlarm: Int,
        @c_2("mast") var minDurationAlertState: Int,
        @c_2("mpst") var minDurationPreviousState: Int,
        @c_2("cp") var periodOfControl: Int,
        @c_2("fl") var flags: Int,
        @c_2("tz") var timezone: Int,
        @c_2("la") var language: String,
        @c_2("un") var itemsIds: Array<Long>,
        @c_2("act") var actions: i_2,
        @c_2("trg") var controlType: o_2,
        @c_2("ac") var alarmCount: Int,
        @c_2("ctrl_sch") var maxAlarmCountInterval: o_2?,
        @c_2("sch") var timeLimitation: o_2?,
        @c_2("expression") var expression: String?,
        @c_2("conditions") var conditions: o_2?
) {
    /**
     * Declared outside the constructor, so copy, equals, hashCode and toString ignore it; it
     * starts at 0 rather than null.
     */
    var resourceId: Long? = 0
}
