/*
 * Provides null-tolerant readers for JsonObject fields, plus a helper that parses an HTTP response
 * body into a Gson tree. Each reader returns null when the key is absent or JSON null. They differ
 * in how a present but unreadable value is handled: some fall back to 0, some to null, and some
 * check the element's type.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody

internal fun <T> JsonObject.getValueOrNull(
    key: String,
    transform: (JsonElement) -> T
): T? {
    if (!has(key) || get(key).isJsonNull) {
        return null
    }

    return transform(get(key))
}

/**
 * A missing key still yields null here; only a value whose conversion throws
 * NumberFormatException, such as the string "abc", becomes 0.
 */
internal fun JsonObject.getIntOrZero(key: String): Int? {
    if (!has(key) || get(key).isJsonNull) {
        return null
    }

    return try {
        get(key).asInt
    } catch (error: NumberFormatException) {
        0
    }
}

/**
 * Reads a 0/1 flag; any other or unparsable value yields 0.
 */
internal fun JsonObject.getFlag(key: String): Int? {
    if (!has(key) || get(key).isJsonNull) {
        return null
    }

    return try {
        val type: Int = get(key).asInt
        if (type == 0 || type == 1) {
            type
        } else 0

    } catch (error: NumberFormatException) {
        0
    }
}

internal fun JsonObject.getIntOrNull(key: String): Int? {
    if (!has(key) || get(key).isJsonNull) {
        return null
    }

    // Every exception is caught, not just number format errors, so any unconvertible value yields
    // null instead of throwing.
    return try {
        get(key).asInt
    } catch (error: Exception) {
        null
    }
}

internal fun JsonObject.getJsonArray(key: String): JsonArray? {
    if (!has(key) || get(key).isJsonNull || !get(key).isJsonArray) {
        return null
    }

    return get(key).asJsonArray
}

internal fun JsonObject.getJsonObject(key: String): JsonObject? {
    if (!has(key) || get(key).isJsonNull || !get(key).isJsonObject) {
        return null
    }

    return get(key).asJsonObject
}

internal fun JsonObject.getLongOrNull(key: String): Long? {
    if (!has(key) || get(key).isJsonNull) {
        return null
    }

    // Only a NumberFormatException is mapped, and it becomes 0L rather than null.
    return try {
        get(key).asLong
    } catch (error: NumberFormatException) {
        0L
    }
}

internal fun JsonObject.getStringOrNull(key: String): String? {
    if (!has(key) || get(key).isJsonNull) {
        return null
    }

    return try {
        get(key).asString
    } catch (error: Exception) {
        null
    }
}

internal fun ResponseBody.parseJsonBody(): JsonElement {
    // OkHttp's string() reads the whole body into memory and consumes it, so this can be called
    // only once per response.
    val rawString = string()
    return JsonParser().parse(rawString)
}
