package ui

import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

/**
 * Reads single values out of a sensor's configuration, a JSON object held as text.
 */
object ConfigParser {

    /**
     * Returns the element stored under key, or null when the text is not a JSON object or lacks
     * the key.
     */
    fun getConfigValue(configuration: String, key: String): JsonElement? = try {
        val root = JsonParser.parseString(configuration)
        if (root.isJsonObject) root.asJsonObject.get(key) else null
    } catch (e: JsonParseException) {
        null
    }
}
