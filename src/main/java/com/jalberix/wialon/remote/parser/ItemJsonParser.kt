/*
 * Turns one item object from a streaming Gson JsonReader into an Item, plus the nested blocks it
 * carries: sensors, commands, custom and admin fields, mobile apps, profile fields, parameters,
 * position, last message and unit ids. parseItem maps each known key to a handler, and each
 * handler must consume exactly one JSON value so the reader stays in step. Most nested blocks go
 * through a read* helper that peeks the token first. An expected object or array is read whole and
 * bound with Gson, null is consumed, and any other token is skipped, giving null. The scalar
 * readers quietly turn bad or mismatched values into null.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.remote.commands.Command
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.MessageModel
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.ProfileField
import com.jalberix.wialon.remote.model.Property
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.model.VideoParams
import json.readElement
import json.readObject

fun parseSensors(gson: Gson, jo: JsonObject): Map<Long, Sensor> {
    // The anonymous TypeToken subclass keeps the generic Map<Long, Sensor> type for Gson, which
    // turns each object key such as "3" into the Long key 3.
    val type = object : TypeToken<Map<Long, Sensor>>() {}.type
    return gson.fromJson(jo, type)
}

private fun readSensors(gson: Gson, jsonReader: JsonReader): Map<Long, Sensor>? {
    // The three-way peek means a sensors field holding a string or number is skipped rather than
    // failing the whole item.
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> parseSensors(gson, jsonReader.readObject())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * A null jo makes Gson's fromJson return null, so an absent block gives null rather than an
 * exception.
 */
fun parseVideoParams(gson: Gson, jo: JsonObject?): VideoParams? {
    val type = object : TypeToken<VideoParams>() {}.type
    return gson.fromJson(jo, type)
}

private fun readVideoParams(gson: Gson, jsonReader: JsonReader): VideoParams? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> parseVideoParams(gson, jsonReader.readObject())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * Takes a JsonElement rather than a JsonObject because commands arrive as a JSON array, which
 * readCommands checks for before calling.
 */
fun parseCommands(gson: Gson, list: JsonElement?): List<Command>? {
    val type = object : TypeToken<List<Command>>() {}.type
    return gson.fromJson(list, type)
}

private fun readCommands(gson: Gson, jsonReader: JsonReader): List<Command>? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_ARRAY -> parseCommands(gson, jsonReader.readElement())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * Each entry must be an object with "id", "n" and "v". The result maps the id to the pair (n, v),
 * for example {"1":{"id":7,"n":"color","v":"red"}} gives 7 -> ("color","red"). Entries missing a
 * key are dropped, a later entry with the same id overwrites an earlier one, and LinkedHashMap
 * keeps input order.
 */
fun parseCustomFields(gson: Gson, jo: JsonObject): Map<Long, Pair<String, String>> {
    val type = object : TypeToken<Map<String, JsonObject>>() {}.type
    val fields: Map<String, JsonObject> = gson.fromJson(jo, type)
    val result = LinkedHashMap<Long, Pair<String, String>>()
    for (entry in fields.entries) {
        // The try is per entry, so one entry whose id is not numeric is printed and skipped while
        // the rest are still collected.
        try {
            val value: JsonElement = entry.value
            if (value.isJsonObject && value.asJsonObject.has("n") && value.asJsonObject.has("v") && value.asJsonObject.has("id")) {
                result[value.asJsonObject.get("id").asLong] =
                    (value.asJsonObject.get("n").asString to value.asJsonObject.get("v").asString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return result
}

private fun readCustomFields(
    gson: Gson,
    jsonReader: JsonReader
): Map<Long, Pair<String, String>>? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> parseCustomFields(gson, jsonReader.readObject())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * Reads a two-element array. When element 1 is JSON null, the model gets element 0 as a Long, and
 * otherwise it gets null. A short array or a non-numeric element 0 throws, which is caught, and
 * the function returns null.
 */
fun parseMobileApp(ja: JsonArray): MobileAppModel? {
    return try {
        val array = ja.asJsonArray
        if (!array[1].isJsonNull) {
            MobileAppModel(null)
        } else {
            MobileAppModel(array[0].asLong)
        }
    } catch (ignore: Exception) {
        null
    }
}

fun parseMobileApps(
    gson: Gson,
    jo: JsonObject
): Map<Long, MobileAppModel> {
    // Gson binds each value with MobileAppModel's own mapping; parseMobileApp is not used here.
    val type = object : TypeToken<Map<Long, MobileAppModel>>() {}.type
    return gson.fromJson(jo, type)
}

private fun readMobileApps(
    gson: Gson,
    jsonReader: JsonReader
): Map<Long, MobileAppModel>? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> parseMobileApps(gson, jsonReader.readObject())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

fun parseProfileFields(gson: Gson, jo: JsonObject): Map<Int, ProfileField> {
    val type = object : TypeToken<Map<Int, ProfileField>>() {}.type
    return gson.fromJson(jo, type)
}

private fun readProfileFields(gson: Gson, jsonReader: JsonReader): Map<Int, ProfileField>? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> parseProfileFields(gson, jsonReader.readObject())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * Accepts a timestamp written as a number or as numeric text, so "42" and 42 both give 42L, while
 * text such as "abc" gives null through toLongOrNull.
 */
private fun readTimestamp(jsonReader: JsonReader): Long? {
    return try {
        when (jsonReader.peek()) {
            JsonToken.STRING -> jsonReader.nextString().toLongOrNull()
            JsonToken.NUMBER -> jsonReader.nextLong()
            JsonToken.BOOLEAN -> {
                jsonReader.skipValue()
                null
            }
            JsonToken.NULL -> {
                jsonReader.nextNull()
                null
            }

            else -> {
                jsonReader.skipValue()
                null
            }
        }
    } catch (ignore: Exception) {
        // If reading the number throws, the value is skipped in the catch so the enclosing object
        // loop stays aligned.
        jsonReader.skipValue()
        null
    }
}

/**
 * Builds parameters from an already parsed object. Each entry needs an object value with "v" and a
 * primitive "at", and others are dropped. For example {"speed":{"v":12,"at":42}} gives
 * ParameterData("speed","12",42), and a non-primitive v is stored as its JSON text.
 */
fun parseParameters(jo: JsonObject): List<ParameterData> {
    return jo.entrySet().mapNotNull { (key, valueElement) ->
        val paramValue = (valueElement as? JsonObject)?.get("v")
        val paramCreateAt = (valueElement as? JsonObject)?.get("at")?.takeIf { it.isJsonPrimitive }?.asLong

        if (paramValue != null && paramCreateAt != null) {
            ParameterData(
                name = key,
                value = paramValue.takeIf { it.isJsonPrimitive }?.asString ?: paramValue.toString(),
                time = paramCreateAt
            )
        } else {
            null
        }
    }
}

private fun readParameters(jsonReader: JsonReader): List<ParameterData>? {
    return when (jsonReader.peek()) {
        // Unlike the other blocks, parameters are streamed field by field with readParameterList
        // instead of being read into a JsonObject first.
        JsonToken.BEGIN_OBJECT -> readParameterList(jsonReader)
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * Parse "prms" field: an object of parameters keyed by name, each holding "v" and "at".
 */
fun readParameterList(reader: JsonReader): List<ParameterData> {
    val result = mutableListOf<ParameterData>()
    // The caller must have peeked BEGIN_OBJECT; beginObject throws on any other token.
    reader.beginObject()

    while (reader.hasNext()) {
        val key = reader.nextName()

        // A parameter whose value is not an object is skipped whole, so its name is consumed and
        // nothing is added.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue()
            continue
        }

        reader.beginObject()
        var value: String? = null
        var createdAt: Long? = null

        // Keys other than "v" and "at" are skipped, and their order inside the parameter object
        // does not matter.
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "v" -> value = readParameterValue(reader)
                "at" -> createdAt = readTimestamp(reader)
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        // A parameter missing either field, or whose "v" is null, is dropped rather than stored
        // half filled.
        if (value != null && createdAt != null) {
            result.add(ParameterData(key, value, createdAt))
        }
    }

    reader.endObject()
    return result
}

/**
 * Converts any JSON value to text. Numbers use nextString, so 1.50 stays "1.50" instead of being
 * reformatted, booleans become "true" or "false", and arrays and objects become their compact JSON
 * text.
 */
private fun readParameterValue(reader: JsonReader): String? =
    try {
        when (reader.peek()) {
            JsonToken.STRING -> reader.nextString()
            JsonToken.NUMBER -> reader.nextString()
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.BEGIN_ARRAY -> {
                val array = JsonArray()
                reader.beginArray()
                // The elements are read one at a time into a fresh JsonArray and serialized, so
                // [1,"a"] becomes the string [1,"a"].
                while (reader.hasNext()) {
                    array.add(reader.readElement())
                }
                reader.endArray()
                array.toString()
            }
            JsonToken.BEGIN_OBJECT -> {
                reader.readObject().toString()
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    } catch (e: Exception) {
        reader.skipValue()
        null
    }

private fun readProperty(gson: Gson, jsonReader: JsonReader): Property? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> parseProperty(gson, jsonReader.readObject())
        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }
        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * Collects numeric ids from an array. Elements that readLong cannot convert give null and are left
 * out, so [5,"x","7"] gives [5,7]. A null, a non-array value or an empty array all give an empty
 * list, never null.
 */
@OptIn(ExperimentalStdlibApi::class)
private fun readUnitIds(jsonReader: JsonReader): List<Long> {
    return when (jsonReader.peek()) {
        JsonToken.NULL -> {
            jsonReader.nextNull()
            emptyList()
        }
        JsonToken.BEGIN_ARRAY -> {
            jsonReader.beginArray()
            buildList<Long> {
                while (jsonReader.hasNext()) {
                    jsonReader.readLong()?.let(::add)
                }
            }.apply {
                // endArray runs after buildList has drained every element, closing the array
                // before the reader moves on.
                jsonReader.endArray()
            }.takeIf {
                it.isNotEmpty()
            } ?: emptyList()
        }
        else -> {
            jsonReader.skipValue()
            emptyList()
        }
    }
}

private fun readStringFromAny(jsonReader: JsonReader): String? {
    // Only reached from readString on a BOOLEAN token, so nextBoolean always matches the current
    // token.
    return jsonReader.nextBoolean().toString()
}

private fun readLastMessage(gson: Gson, jsonReader: JsonReader): MessageModel? {
    return when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> gson.fromJson(
            jsonReader.readObject(),
            MessageModel::class.java
        )

        JsonToken.NULL -> {
            jsonReader.nextNull()
            null
        }

        else -> {
            jsonReader.skipValue()
            null
        }
    }
}

/**
 * A non-null id argument takes priority over the "id" field in the JSON, which is then skipped.
 * The handler map is rebuilt on each call and each lambda receives the reader and item passed by
 * the loop below.
 */
fun parseItem(gson: Gson, reader: JsonReader, hostUrl: String = "", id: Long? = null): Item {
    val item = Item()
    item.id = id
    val propertyMap = mapOf<String, (JsonReader, Item) -> Unit>(
        "id" to { reader, item ->
            if (item.id == null) item.id = reader.readLong()
            else reader.skipValue()
        },
        "cls" to { reader, item ->
            item.cls = reader.readInteger()
        },
        "uid" to { reader, item ->
            item.uid = reader.readString()
        },
        "nm" to { reader, item ->
            item.name = reader.readString()?.replace("&lt;", "<")?.replace("&gt;", ">")
        },
        "bact" to { reader, item ->
            item.resourceId = reader.readLong()
        },
        "ph" to { reader, item ->
            item.firstPhoneNumber = reader.readString()
        },
        "ph2" to { reader, item ->
            item.secondPhoneNumber = reader.readString()
        },
        "uri" to { reader, item ->
            if (hostUrl.isNotEmpty()) {
                item.iconUrl = reader.readString()?.let { "$hostUrl$it" }
            } else {
                reader.skipValue()
            }
        },
        "ugi" to { reader, item ->
            item.changeIconCounter = reader.readInteger()
        },
        "uacl" to { reader, item ->
            item.userAccessLevel =  reader.readLong()
        },
        "hw" to { reader, item ->
            item.hardware = reader.readLong()
        },
        "fl" to { reader, item ->
            item.fl = reader.readInteger()
        },
        "mu" to { reader, item ->
            item.measureSystem = reader.readInteger()
        },
        "pos" to { reader, item ->
            item.position = when (reader.peek()) {
                // Position is bound from the whole object with Gson; any other non-null token
                // leaves position null.
                JsonToken.BEGIN_OBJECT -> gson.fromJson(reader.readObject(), Position::class.java)
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> {
                    reader.skipValue()
                    null
                }
            }
        },
        "prp" to { reader, item ->
            item.property = readProperty(gson,  reader)
        },
        "prms" to { reader, item ->
            item.parameters = readParameters(reader)
        },
        "vp" to { reader, item ->
            item.videoParams = readVideoParams(gson,  reader)
        },
        "u" to { reader, item ->
            item.unitIds = readUnitIds(reader)
        },
        "cnm" to { reader, item ->
            item.mileageCounter = reader.readLong()
        },
        "lmsg" to { reader, item ->
            item.lastMessage = readLastMessage(gson, reader)
        },
        "cneh" to { reader, item ->
            item.engineHoursCounter = reader.readLong()
        },
        "cnkb" to { reader, item ->
            item.gprsCounter = reader.readLong()
        },
        "sens" to { reader, item ->
            item.sensors = readSensors(gson, reader)
        },
        "cmds" to { reader, item ->
            item.commands = readCommands(gson, reader)
        },
        "flds" to { reader, item ->
            item.customFields = readCustomFields(gson, reader)
        },
        "aflds" to { reader, item ->
            item.adminFields = readCustomFields(gson, reader)
        },
        "mapps" to { reader, item ->
            item.mobileAppsModels = readMobileApps(gson, reader)
        },
        "netconn" to { reader, item ->
            item.netConn = reader.readInteger()
        },
        "pflds" to { reader, item ->
            item.profileFields = readProfileFields(gson, reader)
        }
    )
    reader.beginObject()
    while (reader.hasNext()) {
        // invoke returns Unit, which is non-null, so skipValue runs only for keys with no handler
        // and every unknown field is consumed.
        propertyMap[reader.nextName()]?.invoke(reader, item) ?: reader.skipValue()
    }
    // endObject requires every field to have been consumed; a handler that left a value unread
    // would make this call throw.
    reader.endObject()
    return item
}

/**
 * Numeric text is accepted, so "15" gives 15 and "abc" gives null. A NUMBER that nextInt rejects,
 * such as 2.5 or a value outside the Int range, throws and is skipped in the catch.
 */
private fun JsonReader.readInteger(): Int? {
    return try {
        when (peek()) {
            JsonToken.NULL -> {
                nextNull()
                null
            }
            JsonToken.NUMBER -> nextInt()
            JsonToken.STRING -> nextString().toIntOrNull()
            else -> {
                skipValue()
                null
            }
        }
    } catch (ignore: Exception) {
        skipValue()
        null
    }
}

private fun JsonReader.readLong(): Long? {
    return try {
        when (peek()) {
            JsonToken.NULL -> {
                nextNull()
                null }
            // Reading through nextDouble accepts fractional input and truncates it toward zero, so
            // 12.7 becomes 12.
            JsonToken.NUMBER -> nextDouble().toLong()
            JsonToken.STRING -> nextString().toLongOrNull()
            else -> {
                skipValue()
                null
            }
        }
    } catch (ignore: Exception) {
        skipValue()
        null
    }
}

/**
 * Numbers come back as their source text, so 3 gives "3", and booleans as "true" or "false".
 * Arrays and objects are skipped and give null.
 */
private fun JsonReader.readString(): String? {
    return try {
        when (peek()) {
            JsonToken.NULL -> {
                nextNull()
                null
            }
            JsonToken.NUMBER -> nextString()
            JsonToken.STRING -> nextString()
            JsonToken.BOOLEAN -> readStringFromAny(this) ?: run {
                skipValue()
                null
            }
            else -> {
                skipValue()
                null
            }
        }
    } catch (ignore: Exception) {
        skipValue()
        null
    }
}

/**
 * Each member forwards unchanged to the top-level function of the same name. The fully qualified
 * calls are needed because a bare name inside the object would resolve to the member itself and
 * recurse.
 */
object ItemJsonParser {
    fun parseSensors(gson: Gson, jo: JsonObject) = com.jalberix.wialon.remote.parser.parseSensors(gson, jo)
    fun parseItem(gson: Gson, reader: JsonReader, hostUrl: String = "", id: Long? = null) =
        com.jalberix.wialon.remote.parser.parseItem(gson, reader, hostUrl, id)
    fun parseParameters(jo: JsonObject) = com.jalberix.wialon.remote.parser.parseParameters(jo)
    fun parseMobileApp(ja: JsonArray) = com.jalberix.wialon.remote.parser.parseMobileApp(ja)
}
