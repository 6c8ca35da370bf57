/*
 * Collects history events from a "selector" object whose optional keys each hold one kind of data:
 * trips, lls, charge, speedings and ignition. Each key that is present as an object is parsed by
 * its RemoteResponseParser method and mapped to events. The results are appended in that fixed key
 * order, not by time. A missing key, or one whose value is not an object, is skipped, so an empty
 * selector gives an empty list.
 */
package com.jalberix.wialon.remote.parser.history

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.events.RemoteResponseParser
import mapping.chargeEvents
import mapping.ignitionEvent
import mapping.llsEvents
import mapping.speedingEvent
import mapping.tripEvent

class HistoryEventsParser : ResponseParser<List<Event>>() {

    override fun parseElement(element: JsonElement?): ApiResult<List<Event>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableListOf<Event>()
        // A selector that is absent or is an array leaves the result empty instead of failing.
        if (element!!.isJsonObject && element.asJsonObject.has("selector") && element.asJsonObject["selector"].isJsonObject) {
            val msgs = element.asJsonObject["selector"].asJsonObject

            if (msgs.has("trips") && msgs["trips"].isJsonObject) {
                // Trips, speedings and ignitions map one parsed item to one event, while lls and
                // charge use list-level mapping extensions.
                result.addAll(RemoteResponseParser.parseTrips(msgs["trips"].asJsonObject).map {
                    it.tripEvent()
                })
            }
            if (msgs.has("lls") && msgs["lls"].isJsonObject) {
                result.addAll(RemoteResponseParser.parseLls(msgs["lls"].asJsonObject).llsEvents())
            }
            if (msgs.has("charge") && msgs["charge"].isJsonObject) {
                result.addAll(RemoteResponseParser.parseCharges(msgs["charge"].asJsonObject).chargeEvents())
            }

            if (msgs.has("speedings") && msgs["speedings"].isJsonObject) {
                result.addAll(RemoteResponseParser.parseSpeeding(msgs["speedings"].asJsonObject).map { speeding ->
                    speeding.speedingEvent()
                })
            }

            if (msgs.has("ignition") && msgs["ignition"].isJsonObject) {
                result.addAll(RemoteResponseParser.parseIgnitions(msgs["ignition"].asJsonObject).map { ignition ->
                    ignition.ignitionEvent()
                })
            }
        }

        return ApiResult(result)
    }
}
