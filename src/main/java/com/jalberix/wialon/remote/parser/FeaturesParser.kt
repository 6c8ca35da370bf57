/*
 * Builds a Features value from a JSON object, either given directly or first read from a stream
 * reader. It fills the "unlim" boolean and an "svcs" map of service names to integers, which Gson
 * decodes. A key that is absent or JSON null leaves its field null.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.Features
import java.lang.reflect.Type
import com.google.gson.stream.JsonReader

fun parseFeatures(gson: Gson, jo: JsonObject) = Features().apply {
    unlim = jo.getValueOrNull("unlim", ::readUnlim)

    // The TypeToken keeps the HashMap<String, Int> generic arguments at runtime, so Gson can
    // decode "svcs" into that map type.
    val type = object : TypeToken<HashMap<String, Int>>() {}.type
    allowedServices =
        jo.getValueOrNull("svcs") {
            readAllowedServices(
                gson,
                type,
                it
            )
        }

}


private fun readUnlim(element: JsonElement) =
    element.asBoolean

private fun readAllowedServices(
    gson: Gson,
    type: Type,
    element: JsonElement
) =
    gson.fromJson<HashMap<String, Int>>(element, type)

fun parseFeaturesFromReader(gson: Gson, reader: JsonReader): Features {
    val jo = JsonParser.parseReader(reader).asJsonObject
    return parseFeatures(gson, jo)
}

object FeaturesParser {
    fun parseFeatures(gson: Gson, jo: JsonObject) = com.jalberix.wialon.remote.parser.parseFeatures(gson, jo)
    fun parseFeaturesFromReader(gson: Gson, reader: JsonReader) =
        com.jalberix.wialon.remote.parser.parseFeaturesFromReader(gson, reader)
}
