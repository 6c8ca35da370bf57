/*
 * Turns a JSON array of objects with string fields n and v into UnitMarker pairs, kept in array
 * order.
 */
package json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser

object KeyValueParser {

    fun parse(json: String): List<UnitMarker> {
        val markers = mutableListOf<UnitMarker>()
        val root: JsonElement = JsonParser().parse(json)
        for (element in root as JsonArray) {
            // Elements that are not objects are skipped; each remaining element yields one
            // marker.
            if (element.isJsonObject) {
                val obj = element.asJsonObject
                // A missing n or v makes get return null and the call fail. A root that is not an
                // array fails the cast above.
                val name = obj.get("n").asString
                val value = obj.get("v").asString
                markers.add(UnitMarker(name, value))
            }
        }
        return markers
    }
}
