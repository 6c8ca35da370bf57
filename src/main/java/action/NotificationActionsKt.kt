/*
 * Builds and removes notification action entries in a Gson JsonArray. Each entry is an object with
 * its kind tag under "t" and its parameters under "p".
 */
package action

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonArray.addRegisterEventAction() {
    add(JsonObject().also { obj ->
        obj.addProperty("t", NotificationActionType.REGISTER_EVENT_FOR_UNIT.tag)
        obj.add("p", JsonObject().also {
            it.addProperty("flags", "0")
        })
    })
}

fun JsonArray.addSendMobileNotificationAction(appName: String, userId: Long) {
    add(JsonObject().also { obj ->
        obj.addProperty("t", NotificationActionType.SEND_MOBILE_NOTIFICATION.tag)
        obj.add("p", JsonObject().also {
            // The apps parameter is JSON text, not a nested object. For example, appName "x" and
            // userId 5 give the string {"x":[5]}.
            it.addProperty("apps", "{\"$appName\":[$userId]}")
            it.addProperty("store_msg", 1.toString())
        })
    })
}

// Removes the last register-event action found in the array
fun JsonArray.removeRegisterEventAction() {
    val event = lastOrNull { el ->
        el.asJsonObject.let {
            it.has("t") && it.get("t").asString == NotificationActionType.REGISTER_EVENT_FOR_UNIT.tag
        }
    }
    if (event != null) {
        remove(event)
    }
}
