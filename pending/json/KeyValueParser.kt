package json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser

object KeyValueParser {

    fun parse(json: String): List<UnitMarker> {
        val markers = mutableListOf<UnitMarker>()
        val root: JsonElement = JsonParser().parse(json)
        // The root must be a JSON array; any other root throws ClassCastException.
        for (element in root as JsonArray) {
            // Elements for which l() is false are skipped; each remaining element yields one
            // marker.
            if (element.l()) {
                val obj = element.e()
                val name = obj.t("n").h()
                val value = obj.t("v").h()
                markers.add(UnitMarker(name, value))
            }
        }
        return markers
    }
}
