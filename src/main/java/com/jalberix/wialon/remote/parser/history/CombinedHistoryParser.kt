/*
 * Flattens a batch response, whose "selector" array holds one result per interval, into a single
 * event list. For each item that is an object with "tf" and "d", the "d" object supplies three
 * kinds of events, each built through RemoteResponseParser and the mapping extensions: trip
 * events, events from the summary's "lls" object, and consumption events from the summary's "ev"
 * object. Interval bounds are not kept, so events from all intervals share one list in selector
 * order.
 */
package com.jalberix.wialon.remote.parser.history

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.events.RemoteResponseParser
import mapping.consumptionEvents
import mapping.fuelConsumptionEvents
import mapping.tripEvents

class CombinedHistoryParser : ResponseParser<List<Event>>() {

    override fun parseElement(element: JsonElement?): ApiResult<List<Event>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableListOf<Event>()
        if (element!!.isJsonObject && element.asJsonObject.has("selector")) {
            if (element.asJsonObject["selector"].isJsonArray) {
                element.asJsonObject["selector"].asJsonArray.forEach {
                    if (it.isJsonObject && it.asJsonObject.has("tf") && it.asJsonObject.has("d")) {
                        val data = it.asJsonObject["d"].asJsonObject
                        // Trips are added at once, while lls and charges are computed first and
                        // added afterwards. Within each item the order is therefore trips, then
                        // lls events, then ev events.
                        result.addAll(when {
                            data.has("trips") -> {
                                RemoteResponseParser.parseTrips(data["trips"].asJsonObject).tripEvents().toMutableList()
                            }
                            else -> mutableListOf()
                        })

                        val lls = when {
                            // A "summary" without "lls" or "ev" gives empty lists rather than an
                            // error. Only the "d" object itself must exist.
                            data.has("summary") && data["summary"].asJsonObject.has("lls") -> {
                                val summary = data["summary"].asJsonObject["lls"].asJsonObject
                                RemoteResponseParser.parseFuelSensors(summary).fuelConsumptionEvents()
                            }
                            else -> listOf()
                        }

                        val charges = when {
                            data.has("summary") && data["summary"].asJsonObject.has("ev") -> {
                                val summary = data["summary"].asJsonObject["ev"].asJsonObject
                                RemoteResponseParser.parseFuelSensors(summary).consumptionEvents()
                            }
                            else -> listOf()
                        }

                        result.addAll(lls)
                        result.addAll(charges)
                    }
                }
            }
        }

        return ApiResult(result)
    }
}
