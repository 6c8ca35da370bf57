/*
 * Converts JSON from the remote API into model objects. The map and list helpers each take a JSON
 * object keyed by unit or sensor id and deserialize each array or object value with Gson. They
 * then either keep each value under its numeric key or flatten all values into one list. The
 * response-level functions first read the body through parseJsonBody and parseError, return the
 * error result if one is found, and only then walk the payload. RemoteResponseParser exposes part
 * of these top-level functions through a single object.
 */
package com.jalberix.wialon.remote.events

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.commands.CommandTemplate
import com.jalberix.wialon.remote.commands.Field
import com.jalberix.wialon.remote.model.Charge
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.FuelSensorSummary
import com.jalberix.wialon.remote.model.Ignition
import com.jalberix.wialon.remote.model.Lls
import com.jalberix.wialon.remote.model.Speeding
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.parser.parseJsonBody
import mapping.tripEvent
import app.network.ApiResult
import app.network.parseError
import okhttp3.Response

/**
 * Keys that are not numbers and values that are not arrays are skipped, so a unit with malformed
 * data is simply absent from the map.
 */
fun parseCharges(jsonObject: JsonObject): Map<Long, List<Charge>> {
    val charges = mutableMapOf<Long, List<Charge>>()
    for ((key, value) in jsonObject.entrySet()) {
        if (value.isJsonArray) {
            val unitId = key.toLongOrNull()
            val chargesList = Gson().fromJson<List<Charge>>(value, object : TypeToken<List<Charge>>() {}.type)
            if (unitId != null && chargesList != null) {
                charges[unitId] = chargesList
            }
        }
    }
    return charges
}

/**
 * Follows the same per-unit pattern as parseCharges, but each value is a single summary object
 * rather than a list.
 */
fun parseFuelSensors(jsonObject: JsonObject): Map<Long, FuelSensorSummary> {
    val result = mutableMapOf<Long, FuelSensorSummary>()
    for ((itemId, sensor) in jsonObject.entrySet()) {
        if (sensor.isJsonObject) {
            val unitId = itemId.toLongOrNull()
            val fuelSensorSummary =
                Gson().fromJson<FuelSensorSummary>(sensor, object : TypeToken<FuelSensorSummary>() {}.type)
            if (unitId != null && fuelSensorSummary != null) {
                result[unitId] = fuelSensorSummary
            }
        }
    }
    return result
}

/**
 * Flattens every sensor's ignition array into one list, writing the sensor key onto each entry so
 * its origin survives the merge.
 */
fun parseIgnitions(ignitionObject: JsonObject): List<Ignition> {
    val result = mutableListOf<Ignition>()
    for ((sensorId, value) in ignitionObject.entrySet()) {
        if (value.isJsonArray) {
            val ignitions = Gson().fromJson<List<Ignition>>(value, object : TypeToken<List<Ignition>>() {}.type)
            ignitions.forEach {
                // Uses toLong rather than toLongOrNull, so a non-numeric sensor key throws
                // NumberFormatException instead of being skipped.
                it.sensorId = sensorId.toLong()
            }
            result.addAll(ignitions)
        }
    }
    return result
}

fun parseLls(jsonObject: JsonObject): Map<Long, List<Lls>> {
    val lls = mutableMapOf<Long, List<Lls>>()
    for ((key, value) in jsonObject.entrySet()) {
        if (value.isJsonArray) {
            val unitId = key.toLongOrNull()
            val llsList = Gson().fromJson<List<Lls>>(value, object : TypeToken<List<Lls>>() {}.type)
            if (unitId != null && llsList != null) {
                // Drops entries whose parameters mark equals 1; entries with null parameters
                // compare as null != 1 and are kept.
                val filteredLlsList = llsList.filter {
                    it.parameters?.mark != 1
                }
                lls[unitId] = filteredLlsList
            }
        }
    }
    return lls
}

fun parseSpeeding(speedingObject: JsonObject): List<Speeding> {
    val speeding = mutableListOf<Speeding>()
    // The keys are ignored, so speeding entries from every key end up in one list in map iteration
    // order.
    for ((_, value) in speedingObject.entrySet()) {
        if (value.isJsonArray) {
            speeding.addAll(Gson().fromJson<List<Speeding>>(value, object : TypeToken<List<Speeding>>() {}.type))
        }
    }
    return speeding
}

fun parseTrips(tripsObject: JsonObject): List<Trip> {
    val trips = mutableListOf<Trip>()
    // As with speeding, the grouping key is discarded and only the concatenated trips are
    // returned.
    for ((_, value) in tripsObject.entrySet()) {
        if (value.isJsonArray) {
            trips.addAll(Gson().fromJson<List<Trip>>(value, object : TypeToken<List<Trip>>() {}.type))
        }
    }
    return trips
}

fun parseCommandTemplates(response: Response): ApiResult<List<CommandTemplate>> {
    val element = response.body?.parseJsonBody()
    val error = parseError(element)
    if (error != null) {
        return ApiResult(error)
    }

    val commands = mutableListOf<CommandTemplate>()
    // A body that parsed but is not a JSON object throws IllegalStateException instead of
    // returning an error result.
    val commandsObject = element as? JsonObject ?: throw IllegalStateException()
    for ((type, value) in commandsObject.entrySet()) {
        // Each entry key becomes the template type; the value is cast to JsonObject, so a
        // non-object value throws ClassCastException.
        val command = value as JsonObject
        // hw_format is optional and stays null when absent.
        val hwFormat = if (command.has("hw_format")) {
            command["hw_format"].asInt
        } else null
        val commandTemplate = CommandTemplate(type, hwFormat)
        if (command.has("props")) {
            // Templates without props keep the empty list the class starts with.
            commandTemplate.props.addAll(parseFields(command["props"] as JsonArray))
        }
        commands.add(commandTemplate)
    }
    return ApiResult(commands)
}

private fun parseFields(array: JsonArray): ArrayList<Field> {
    val fields = ArrayList<Field>()
    array.forEach {
        if (it.isJsonObject) {
            val field = it.asJsonObject
            // Objects that lack a type are skipped entirely, so the type read below is never null
            // here.
            if (field.has("type")) {
                val label = if (field.has("label")) field["label"].asString else null
                val type = if (field.has("type")) field["type"].asString else null
                val title = if (field.has("title")) field["title"].asString else null
                val defaultValue = if (field.has("defaultValue")) field["defaultValue"].asString else null
                val validate = if (field.has("validate")) field["validate"].asString else null
                val min = if (field.has("min")) field["min"].asDouble else null
                val max = if (field.has("max")) field["max"].asDouble else null
                val maxLength = if (field.has("maxLength")) field["maxLength"].asInt else null
                // require may arrive as a number or a boolean: 1 gives true and 0 gives false,
                // while true makes asInt throw NumberFormatException, which falls back to
                // asBoolean; a missing key gives false.
                val require = if (field.has("require")) {
                    try {
                        field["require"].asInt == 1
                    } catch (e: NumberFormatException) {
                        field["require"].asBoolean
                    }
                } else { false }
                // value keeps its raw JSON text through toString, so a string value includes its
                // quotes and an object stays serialized.
                val value = if (field.has("value")) field["value"].toString() else null
                val id = if (field.has("id")) field["id"].asString else null

                fields.add(Field(label, type, title, defaultValue, validate, min, max,
                    maxLength, require, value, id))
            }
        }
    }
    return fields
}

/**
 * Takes a nullable response; only trips under selector become events, and a payload without
 * selector or trips yields a successful empty list.
 */
fun parseEvents(response: Response?): ApiResult<List<Event>> {
    val element = response?.body?.parseJsonBody()
    val error = parseError(element)
    if (error != null) {
        return ApiResult(error)
    }

    val events = mutableListOf<Event>()
    if (element!!.isJsonObject &&
        element.asJsonObject.has("selector") &&
        element.asJsonObject["selector"].isJsonObject
    ) {
        val selectorObject = element.asJsonObject["selector"].asJsonObject
        if (selectorObject.has("trips") && selectorObject["trips"].isJsonObject) {
            val trips = selectorObject["trips"].asJsonObject
            events.addAll(parseTrips(trips).map { it.tripEvent() })
        }
    }

    return ApiResult(events)
}


fun parseMessages(response: Response): ApiResult<String> {
    val element = response.body?.parseJsonBody()
    val error = parseError(element)
    if (error != null) {
        return ApiResult(error)
    }

    // A missing messages key is reported as a default Error rather than as an empty string.
    return if (element!!.isJsonObject && element.asJsonObject.has("messages")) {
        ApiResult(element.asJsonObject["messages"].asString)
    } else {
        ApiResult(Error())
    }
}

/**
 * Forwards to the top-level functions by fully qualified name, because an unqualified call inside
 * the object would resolve to the member itself.
 */
object RemoteResponseParser {
    fun parseCharges(jsonObject: JsonObject) = com.jalberix.wialon.remote.events.parseCharges(jsonObject)
    fun parseFuelSensors(jsonObject: JsonObject) = com.jalberix.wialon.remote.events.parseFuelSensors(jsonObject)
    fun parseIgnitions(ignitionObject: JsonObject) = com.jalberix.wialon.remote.events.parseIgnitions(ignitionObject)
    fun parseLls(jsonObject: JsonObject) = com.jalberix.wialon.remote.events.parseLls(jsonObject)
    fun parseSpeeding(speedingObject: JsonObject) = com.jalberix.wialon.remote.events.parseSpeeding(speedingObject)
    fun parseTrips(tripsObject: JsonObject) = com.jalberix.wialon.remote.events.parseTrips(tripsObject)
    fun parseCommandTemplates(response: Response) = com.jalberix.wialon.remote.events.parseCommandTemplates(response)
}
