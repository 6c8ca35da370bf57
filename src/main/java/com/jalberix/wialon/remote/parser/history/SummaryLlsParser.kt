/*
 * Splits a batch "selector" array into one pair per interval. Each pair joins an Interval built
 * from "tf" and "tt" with the events that fuelConsumptionEvents maps from that item's summary
 * "lls" object. Items that are not objects, or that lack "tf" or "d", are skipped. An item without
 * a summary "lls" still gives a pair with an empty list, so the output keeps every qualifying
 * interval in selector order.
 */
package com.jalberix.wialon.remote.parser.history

import app.history2.Interval
import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.events.RemoteResponseParser
import mapping.fuelConsumptionEvents

class SummaryLlsParser : ResponseParser<List<Pair<Interval, List<Event>>>>() {

    override fun parseElement(element: JsonElement?): ApiResult<List<Pair<Interval, List<Event>>>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableListOf<Pair<Interval, List<Event>>>()
        if (element!!.isJsonObject && element.asJsonObject.has("selector")) {
            if (element.asJsonObject["selector"].isJsonArray) {
                element.asJsonObject["selector"].asJsonArray.forEach {
                    if (it.isJsonObject && it.asJsonObject.has("tf") && it.asJsonObject.has("d")) {
                        val data = it.asJsonObject["d"].asJsonObject

                        // "tt" must be present on each kept item, because only "tf" is checked.
                        // For example, tf 1000 and tt 4600 give an Interval from 1000 to 4600.
                        val interval = Interval(
                            timeFrom = it.asJsonObject["tf"].asLong,
                            timeTo = it.asJsonObject["tt"].asLong
                        )

                        val events = when {
                            data.has("summary") && data["summary"].asJsonObject.has("lls") -> {
                                val summary = data["summary"].asJsonObject["lls"].asJsonObject
                                RemoteResponseParser.parseFuelSensors(summary).fuelConsumptionEvents()
                            }
                            else -> listOf()
                        }

                        result.add(Pair(interval, events))
                    }
                }
            }
        }
        return ApiResult(result)
    }
}
