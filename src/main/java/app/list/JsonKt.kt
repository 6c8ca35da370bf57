/*
 * Parses the string with Gson as a JSON object and returns an empty JsonObject if parsing fails or
 * the root is not an object.
 */
package app.list

import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun String.parseJsonObject(): JsonObject =
    try {
        JsonParser.parseString(this).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }
