/*
 * Reads the "trips" object from a "selector" object and maps each parsed trip to one event with
 * tripSpeedingEvent. A missing or non-object selector or trips value gives an empty list, while an
 * error response returns the ErrorParser error instead.
 */
package com.jalberix.wialon.remote.parser.history

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.events.RemoteResponseParser
import mapping.tripSpeedingEvent

class TripEventsParser : ResponseParser<List<Event>>() {

    override fun parseElement(element: JsonElement?): ApiResult<List<Event>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableListOf<Event>()
        if (element!!.isJsonObject && element.asJsonObject.has("selector") && element.asJsonObject["selector"].isJsonObject) {
            val msgs = element.asJsonObject["selector"].asJsonObject

            if (msgs.has("trips") && msgs["trips"].isJsonObject) {
                result.addAll(RemoteResponseParser.parseTrips(msgs["trips"].asJsonObject).map {
                    it.tripSpeedingEvent()
                })
            }

        }

        return ApiResult(result)
    }

}
