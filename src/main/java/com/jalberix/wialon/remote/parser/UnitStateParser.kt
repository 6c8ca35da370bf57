/*
 * Builds a UnitState from a JSON array whose object elements carry a "trips", "ignition", "lls",
 * "battery_level" or "sensors" object. parseUnitState sends each element to a helper. The
 * ignition, lls and battery_level blocks fill their own fields and also add UnitEvent rows to the
 * shared sensors list through parseEvents. In every helper, a value equal to -348201.3876 is
 * treated as absent.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.model.UnitEvent
import com.jalberix.wialon.remote.model.UnitState

/**
 * Deserializes the trips object straight into Trip with the supplied Gson.
 */
private fun parseTrip(gson: Gson, event: JsonObject): Trip {
    val type = object : TypeToken<Trip>() {}.type
    return gson.fromJson(event, type)
}

private fun parseIgnition(event: JsonObject): Boolean? {
    // Keys are sorted as numbers, so "5" comes before "20". A non-numeric key throws out of this
    // function.
    val sortedEntries = event.entrySet().sortedWith { t1, t2 -> compareValues(t1.key.toLong(), t2.key.toLong()) }
    for (i in sortedEntries) {
        if (i.value.isJsonObject && i.value.asJsonObject.has("value")) {
            // The first entry in key order that has "value" decides the result: 0.0 gives false,
            // 12.0 gives true, and the sentinel gives null.
            return if (i.value.asJsonObject.get("value").asDouble == -348201.3876) {
                null
            } else {
                i.value.asJsonObject.get("value").asDouble != 0.0
            }
        }
    }
    // Null also means no entry carried a "value".
    return null
}

private fun parseLls(event: JsonObject): Map<Long, Double> {
    val sortedEntries = event.entrySet().sortedWith { t1, t2 -> compareValues(t1.key.toLong(), t2.key.toLong()) }
    val lls: MutableMap<Long, Double> = mutableMapOf()
    for (i in sortedEntries) {
        // Entries whose value is the sentinel are left out of the map entirely.
        if (i.value.isJsonObject &&
            i.value.asJsonObject.has("value") &&
            i.value.asJsonObject.get("value").asDouble != -348201.3876
        ) {
            // raw_value wins over value. For example, {"3":{"value":10.5,"raw_value":200}} stores
            // 200.0 under key 3.
            if (i.value.isJsonObject && i.value.asJsonObject.has("raw_value")) {
                lls[i.key.toLong()] = i.value.asJsonObject.get("raw_value").asDouble
            } else {
                lls[i.key.toLong()] = i.value.asJsonObject.get("value").asDouble
            }
        }
    }
    return lls
}

private fun parseEvents(event: JsonObject): List<UnitEvent> {
    val events: MutableList<UnitEvent> = mutableListOf()

    // Entries are visited in JSON order, and each key string becomes the event's time.
    for (i in event.entrySet()) {
        // A failure on one entry is printed and that entry is dropped; the remaining entries are
        // still processed.
        try {
            val value =
                if (i.value.isJsonObject && i.value.asJsonObject.has("value") && i.value.asJsonObject.get("value").isJsonPrimitive) {
                    i.value.asJsonObject.get("value").asString
                } else null
            val text_value =
                if (i.value.isJsonObject && i.value.asJsonObject.has("text_value") && i.value.asJsonObject.get("text_value").isJsonPrimitive) {
                    i.value.asJsonObject.get("text_value").asString
                } else null
            var dv: String? = null

            val valueObject = if (i.value.isJsonObject) i.value.asJsonObject else null
            val formatO = valueObject?.getJsonObject("format")
            if (formatO != null && formatO.has("value") && formatO.get("value").isJsonPrimitive) {
                // The display text comes from the format object's raw_value when present,
                // otherwise from its value.
                dv = if (formatO.has("raw_value")) {
                    formatO.get("raw_value").asString
                } else {
                    formatO.get("value").asString
                }
                // A non-empty custom_value is prefixed. For example, custom "Open" with raw "1"
                // gives "Open (1)".
                if (formatO.has("custom_value") && formatO.get("custom_value").isJsonPrimitive &&
                    formatO.get("custom_value").asString.isNotEmpty()
                ) {
                    dv =
                        "${formatO.get("custom_value").asString} (${dv})"
                }
            }

            when {
                // text_value takes priority over the formatted text.
                text_value != null -> {
                    events.add(UnitEvent(textValue = text_value, time = i.key))
                }
                dv != null && value!!.toDouble() != -348201.3876 -> {
                    events.add(UnitEvent(textValue = dv, time = i.key))
                }
                else -> {
                    // Covers entries with no text, no format, or a sentinel value.
                    events.add(UnitEvent(textValue = "Unknown", time = i.key))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return events
}

fun parseUnitState(gson: Gson, ja: JsonArray): UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    var lls: Map<Long, Double> = emptyMap()
    var ev: Map<Long, Double> = emptyMap()
    val sensors: MutableList<UnitEvent> = mutableListOf()

    // Only the first matching key in the when order is used per element, so an element holding
    // both ignition and lls fills ignition only. Later elements overwrite trip, ignition, lls and
    // ev, while sensors keep growing.
    for (i in ja) {
        if (i.isJsonObject) {
            i.asJsonObject.let { tripsObject ->
                when {
                    tripsObject.has("trips") && tripsObject.get("trips").isJsonObject -> {
                        trip = parseTrip(gson, tripsObject.get("trips").asJsonObject)
                    }
                    tripsObject.has("ignition") && tripsObject.get("ignition").isJsonObject -> {
                        ignition = parseIgnition(tripsObject.get("ignition").asJsonObject)
                        sensors.addAll(
                            parseEvents(tripsObject.get("ignition").asJsonObject)
                        )
                    }
                    tripsObject.has("lls") && tripsObject.get("lls").isJsonObject -> {
                        lls = parseLls(tripsObject.get("lls").asJsonObject)
                        sensors.addAll(
                            parseEvents(tripsObject.get("lls").asJsonObject)
                        )
                    }
                    tripsObject.has("battery_level") && tripsObject.get("battery_level").isJsonObject -> {
                        // Battery level reuses the lls rules, so raw_value preference and sentinel
                        // filtering apply to ev too.
                        ev = parseLls(tripsObject.get("battery_level").asJsonObject)
                        sensors.addAll(
                            parseEvents(tripsObject.get("battery_level").asJsonObject)
                        )
                    }
                    tripsObject.has("sensors") && tripsObject.get("sensors").isJsonObject -> {
                        sensors.addAll(
                            parseEvents(tripsObject.get("sensors").asJsonObject)
                        )
                    }
                }
            }
        }
    }
    val state = UnitState()
    state.trip = trip
    state.ignition = ignition
    state.lls = lls
    state.ev = ev
    state.sensors = sensors
    return state
}
