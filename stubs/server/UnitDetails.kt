// Unit details of the stand-in tracking server (see TrackingServer.kt): a unit's history and route.
// events/load with the selector type "*" (every kind of event) answers the unit's trips besides the
// detectors named, and "ignition" as the runs of messages with each engine-operation sensor on;
// the other selectors are answered by Tracks. events/get_route answers the route a unit passed over
// an interval, from its messages with a position, as one encoded polyline string (the 5-bit chunk
// encoding that the app's PolylineDecoder reads).

package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlin.math.roundToInt

internal class UnitDetails(private val fleet: Fleet) {

    fun loadEvents(p: JsonObject, tracks: Tracks): JsonObject {
        val selector = p.getAsJsonObject("selector") ?: throw CallError(4)
        if (selector.str("type") != "*") return tracks.loadEvents(p)
        val u = fleet.units[p.long("itemId")] ?: throw CallError(7)
        val asked = p.deepCopy().apply { add("detectors", (getAsJsonArray("detectors") ?: JsonArray()).deepCopy().apply { add(obj("type" to "trips")) }) }
        val out = tracks.loadEvents(asked)
        out.getAsJsonObject("selector").takeIf { it.has("ignition") }?.add("ignition", ignitions(u, selector.long("timeFrom"), selector.long("timeTo")))
        return out
    }

    /** Per engine-operation sensor (by its id): the intervals its parameter was on. */
    private fun ignitions(u: Vehicle, from: Long, to: Long): JsonObject {
        val msgs = fleet.messages(u, from, to).filter { it.has("pos") }
        return jv(u.sensors.values.filter { it.type == "engine operation" }.associate { sensor ->
            val runs = mutableListOf<JsonObject>()
            var start: JsonObject? = null; var last: JsonObject? = null
            fun point(m: JsonObject) = obj("t" to m.long("t"), "y" to m.getAsJsonObject("pos")["y"], "x" to m.getAsJsonObject("pos")["x"])
            fun close() { if (start != null && last != null && last !== start) runs += obj("from" to point(start!!), "to" to point(last!!)); start = null }
            for (m in msgs) {
                val on = (sensor.value(m)?.first ?: 0.0) != 0.0
                if (on) { if (start == null) start = m; last = m } else { if (start != null) last = m; close() }
            }
            close()
            sensor.id.toString() to runs
        }).asJsonObject
    }

    fun route(p: JsonObject): JsonPrimitive {
        val u = fleet.units[p.long("itemId")] ?: throw CallError(7)
        val points = fleet.messages(u, p.long("timeFrom"), p.long("timeTo")).mapNotNull { it.getAsJsonObject("pos") }
        val out = StringBuilder()
        var lat = 0; var lon = 0
        fun put(delta: Int) {
            var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (v >= 0x20) { out.append(((0x20 or (v and 0x1f)) + 63).toChar()); v = v shr 5 }
            out.append((v + 63).toChar())
        }
        points.forEach { pos ->
            val y = (pos["y"].asDouble * 1e5).roundToInt(); val x = (pos["x"].asDouble * 1e5).roundToInt()
            put(y - lat); put(x - lon)
            lat = y; lon = x
        }
        return JsonPrimitive(out.toString())
    }
}
