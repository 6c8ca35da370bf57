/*
 * Converts parsed track messages into TrackMessageData. Each message's position, raw parameters
 * and sensor entries are mapped, and null parts stay null. Before conversion, the position is
 * given the message's own time. Parameters become JSON text, and sensor entries that cannot be
 * read are dropped.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonElement
import com.jalberix.wialon.remote.item.toPositionData
import com.jalberix.wialon.remote.parser.getJsonObject
import com.jalberix.wialon.remote.parser.getStringOrNull
import app.tracks3.TrackMessageData
import app.tracks3.TrackSensorData

internal fun Collection<MessageModel>.toData(accessId: Int): List<TrackMessageData> = map { it.toData(accessId) }

internal fun MessageModel.toData(accessId: Int) = TrackMessageData(
        time = time,
        type = type,
        position = position?.also { it.time = time }?.toPositionData(accessId),
        parameters = parameters?.mapValues { it.value.toString() },
        sensors = sensors?.mapNotNull { it.toTrackSensorData() }
)

// Entries whose key is not a number or whose value is not a JSON object are skipped.
private fun Map.Entry<String, JsonElement>.toTrackSensorData(): TrackSensorData? {
    val newKey = key.toLongOrNull()
    val json = value
    if (json.isJsonObject) {
        val newJson = json.asJsonObject
        val strValue = newJson.getStringOrNull("value")
        // Both format values are null when the format object is absent, and each is null when its
        // own field is missing.
        val strValueChart = newJson.getJsonObject("format")?.getStringOrNull("value")
        val strValueF = newJson.getJsonObject("format")?.getStringOrNull("raw_value")
        if (newKey != null) return TrackSensorData(newKey, strValue, strValueChart, strValueF)
    }
    return null
}
