/*
 * Turns an event-loading response into a map from event category to event list. After the error
 * check, it looks for a JSON object under "selector". For each of the four categories "trips",
 * "lls", "charge" and "speedings" found there as an object, it runs the matching parse function
 * and converts the output to Event values. Each category's events are stored under the same key
 * they were read from.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.events.parseCharges
import com.jalberix.wialon.remote.events.parseLls
import com.jalberix.wialon.remote.events.parseSpeeding
import com.jalberix.wialon.remote.events.parseTrips
import mapping.chargeEvents
import mapping.llsEvents
import mapping.speedingEvent
import mapping.tripEvent
import app.network.ApiResult
import app.network.ResponseParser
import app.network.parseError

internal class EventsParser : ResponseParser<Map<String, List<Event>>>() {

    override fun parseElement(element: JsonElement?): ApiResult<Map<String, List<Event>>> {
        // A detected error is returned at once and no events are parsed.
        val error = parseError(element)
        if (error != null) {
            return ApiResult(error)
        }

        val result: MutableMap<String, List<Event>> = mutableMapOf()

        // Without a "selector" object nothing is added, and the empty map is returned.
        if (element!!.isJsonObject && element.asJsonObject.has(("selector")) && element.asJsonObject
                .get("selector").isJsonObject
        ) {
            val selector = element.asJsonObject.get("selector").asJsonObject

            // Categories are independent: a missing or non-object entry leaves its key absent from
            // the map instead of storing an empty list.
            if (selector.has("trips") && selector.get("trips").isJsonObject) {
                val tripsData = selector.get("trips").asJsonObject
                val trips = parseTrips(tripsData).map { it.tripEvent() }
                result["trips"] = trips
            }
            if (selector.has("lls") && selector.get("lls").isJsonObject) {
                val llsData = selector.get("lls").asJsonObject
                val lls = parseLls(llsData).llsEvents()
                result["lls"] = lls
            }
            if (selector.has("charge") && selector.get("charge").isJsonObject) {
                val chargeData = selector.get("charge").asJsonObject
                val charge = parseCharges(chargeData).chargeEvents()
                result["charge"] = charge
            }
            if (selector.has("speedings") && selector.get("speedings").isJsonObject) {
                val speedingsData = selector.get("speedings").asJsonObject
                val speedings =
                    parseSpeeding(speedingsData).map { it.speedingEvent() }
                result["speedings"] = speedings
            }
        }

        return ApiResult(result)
    }
}
