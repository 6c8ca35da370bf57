/*
 * Builds load parameters for one item, time range and sensor, sends them through MessagesApi, and
 * unwraps the ApiResult with ResponseUnwrapper. Each message's sensor entry is turned into a
 * SensorPoint. Messages with no entry, no value or a non-numeric value are dropped. A string value
 * instead raises NonNumericValueException, which escapes fetchSensorValues.
 */
package com.jalberix.wialon.remote.messages

import app.batch.BatchExecutor
import app.network.ResponseUnwrapper
import app.milaria.SensorChartRemote
import app.milaria.SensorPoint
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.parser.getJsonObject
import com.jalberix.wialon.remote.parser.getStringOrNull
import com.jalberix.wialon.remote.render.RenderService
import util.NonNumericValueException
import ui.UrlHelper

class SensorChartLoader(
    private val batchApi: BatchExecutor,
    private val renderApi: RenderService,
    private val messagesApi: MessagesApi,
    private val urlHelper: UrlHelper
) : SensorChartRemote, ResponseUnwrapper() {

    override fun fetchSensorValues(
        itemId: Long,
        timeFrom: Long,
        timeTo: Long,
        sensorId: Long,
        sid: String
    ): List<SensorPoint> {
        // In HttpMessagesApi this base gets "/wialon/ajax.html" appended.
        val endpoint = urlHelper.endpoint()
        val body = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            addProperty("flags", 0)
            addProperty("flagsMask", 0)
            addProperty("loadCount", 4294967295L)
            addProperty("calcSensors", 1)
            addProperty("sensorId", sensorId)
            addProperty("filter", "!*" )
        }.toString()

        val messages = unwrap(
            messagesApi.loadMessages(
                endpoint = endpoint,
                paramsJson = body,
                sid = sid
            )
        )

        // The key is the id as a decimal string, so 7 looks up "7". Because mapNotNull drops null
        // results, the list can be shorter than the messages.
        return messages.mapNotNull { message ->
            parseSensorPoint(message.sensors?.get(sensorId.toString()), sensorId, message.time)
        }
    }

    private fun parseSensorPoint(
        element: JsonElement?,
        sensorId: Long,
        time: Long
    ): SensorPoint? {
        if (element == null || !element.isJsonObject) return null
        val sensorObj = element.asJsonObject
        val valueElement =
            sensorObj.get("value")?.asJsonPrimitive ?: return null

        // Whole numbers become Int or Long, a string value is rejected
        val value = try {
            if (valueElement.isNumber) {
                val raw = valueElement.asDouble
                // For example, 12.0 gives Int 12, 3e10 gives Long 30000000000, and 12.5 stays a
                // Double.
                if (raw % 1.0 == 0.0) {
                    if (raw <= Int.MAX_VALUE && raw >= Int.MIN_VALUE) raw.toInt() else raw.toLong()
                } else {
                    raw
                }
            } else if (valueElement.isString) {
                throw NonNumericValueException()
            } else null
        } catch (ex: Exception) {
            // Only NonNumericValueException propagates; any other failure leaves value null, so
            // the point is dropped.
            if (ex is NonNumericValueException) throw ex else null
        }
        // Both texts are optional and are null when "format" or its key is missing.
        val formattedValue = sensorObj.getJsonObject("format")?.getStringOrNull("value")
        val rawValue = sensorObj.getJsonObject("format")?.getStringOrNull("raw_value")
        // The constant has a fractional part, so only a Double value can equal it. Ints and Longs
        // never match.
        if (value == null || value == NON_NUMERIC_VALUE) {
            return null
        }
        return SensorPoint(sensorId, time, value, formattedValue, rawValue)
    }

    companion object {
        // A sensor value equal to this is skipped
        private const val NON_NUMERIC_VALUE = -348201.3876
    }
}
