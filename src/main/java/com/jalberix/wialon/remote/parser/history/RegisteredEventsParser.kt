/*
 * Deserializes each entry of a "messages" array into a RegisteredEvent with Gson and converts it
 * to an Event through the registeredEvent mapping. An exception anywhere in the loop stops
 * parsing, and the events converted before it are still returned.
 */
package com.jalberix.wialon.remote.parser.history

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.Event
import mapping.registeredEvent

class RegisteredEventsParser : ResponseParser<List<Event>>() {

    override fun parseElement(element: JsonElement?): ApiResult<List<Event>> {
        val result = mutableListOf<Event>()
        // An error response returns the error before any message is read, so it carries no events.
        ErrorParser.parseError(element)?.let { return ApiResult(it) }

        try {
            // A missing "messages" key, or one that is not an array, gives an empty list.
            if (element!!.isJsonObject && element.asJsonObject.has("messages")) {
                if (element.asJsonObject["messages"].isJsonArray) {
                    element.asJsonObject["messages"].asJsonArray.forEach {
                        val type = object : TypeToken<RegisteredEvent>() {}.type
                        val event: RegisteredEvent = getGson().fromJson(it, type)
                        result.add(event.registeredEvent())
                    }
                }
            }
        } catch (e: Exception) {
            // a malformed message ends parsing; events read so far are returned
        }
        return ApiResult(result)
    }
}
