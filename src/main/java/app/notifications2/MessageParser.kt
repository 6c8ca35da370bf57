/*
 * Turns one push payload into a NotificationMessage. It unwraps an optional "msg" envelope, reads
 * the text from "t", the user fields from the "cp" object, and the unit, time and position from
 * the "p" object. Any optional field that is missing falls back to an empty string, a zero id, a
 * zero hash, null coordinates, or the current time in seconds.
 */
package app.notifications2

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationMessage

internal fun parse(msgElem: JsonElement): NotificationMessage {
    val jMsg = msgElem.asJsonObject
    // The payload may arrive either wrapped under "msg" or as the message object itself, so both
    // shapes end up in inMsg.
    val inMsg: JsonObject = if (jMsg.has("msg")) {
        jMsg.get("msg").asJsonObject
    } else {
        jMsg
    }
    // "t" must be present and be a primitive, because a missing key makes get return null and the
    // asString call then throws.
    val message = inMsg.get("t").asString
    val jCurAuth: JsonElement? = inMsg.get("cp")
    var userName = ""
    var userId: Long? = null
    var serverHash = 0
    if (jCurAuth != null && jCurAuth.isJsonObject) {
        if (jCurAuth.asJsonObject.has("un")) {
            userName = jCurAuth.asJsonObject.get("un").asString
        }
        if (jCurAuth.asJsonObject.has("ui")) {
            userId = jCurAuth.asJsonObject.get("ui").asLong
        }
        if (jCurAuth.asJsonObject.has("uh")) {
            serverHash = jCurAuth.asJsonObject.get("uh").asInt
        }
    }
    // Fallback time in whole seconds, for example 1_700_000_123_456 ms becomes 1_700_000_123; it
    // is kept only when "p" carries no "tm".
    val stUnixtime = System.currentTimeMillis() / 1000
    var tm = stUnixtime
    val jParams: JsonElement? = if (inMsg.has("p")) inMsg.get("p") else null

    var unitId: Long? = null
    var notificationName = ""
    var y: Double? = null
    var x: Double? = null
    var unitName = ""
    if (jParams != null && jParams.isJsonObject) {
        if (jParams.asJsonObject.has("nf")) {
            notificationName = jParams.asJsonObject.get("nf").asString
        }
        if (jParams.asJsonObject.has("uid")) {
            unitId = jParams.asJsonObject.get("uid").asLong
        }
        if (jParams.asJsonObject.has("tm")) {
            tm = jParams.asJsonObject.get("tm").asLong
        }
        // "y" is passed on as latitude and "x" as longitude, and each stays null when its key is
        // absent.
        y = if (jParams.asJsonObject.has("y")) jParams.asJsonObject.get("y").asDouble else null
        x = if (jParams.asJsonObject.has("x")) jParams.asJsonObject.get("x").asDouble else null
        if (jParams.asJsonObject.has("unm")) {
            unitName = jParams.asJsonObject.get("unm").asString
        }
    }

    // Absent user or unit ids become 0L, and the Item gets null and false for its third and fourth
    // positional arguments.
    return NotificationMessage(
        userName = userName,
        userId = userId ?: 0L,
        unit = Item(
            id = unitId ?: 0L,
            name = unitName,
            null,
            false
        ),
        text = message,
        notificationName = notificationName,
        time = tm,
        formattedTime = null,
        latitude = y,
        longitude = x,
        serverHash = serverHash
    )
}
