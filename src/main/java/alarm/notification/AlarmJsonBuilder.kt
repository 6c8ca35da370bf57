/*
 * Builds a JSON string holding just an empty object under the ALARM_TRIGGERED key; the object only
 * delegates to the top-level function.
 */
package alarm.notification

import app.notifications3.NotificationEventType
import com.google.gson.JsonObject

fun buildAlarmJson(): String {
    val root = JsonObject()

    val alarm = JsonObject()
    root.add(
        NotificationEventType.ALARM_TRIGGERED.key,
        alarm
    )

    return root.toString()
}

object AlarmJsonBuilder {
    fun buildAlarmJson(): String = alarm.notification.buildAlarmJson()
}
