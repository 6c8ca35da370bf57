// Tracks of the stand-in tracking server (see TrackingServer.kt): render/create_messages_layer
// builds a unit's track layer over an interval from its messages and keeps it in the session;
// render/get_messages and avl_hittest_time read the layer's messages by index and time, and
// events/load finds the trips (and trips over a speed limit) of the interval.

package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class Tracks(private val fleet: Fleet, private val calls: Calls) {

    private fun unit(id: Long) = fleet.units[id] ?: throw CallError(7)

    /** The messages of a layer kept in the session: the unit's messages with a position in the layer's interval, oldest first. */
    private fun layerMessages(layer: JsonObject): List<JsonObject> =
        fleet.messages(unit(layer.long("unit")), layer.long("from"), layer.long("to")).filter { it.has("pos") }

    private fun layer(s: Session, name: String) = s.layers[name]?.takeIf { it.has("unit") } ?: throw CallError(4)

    fun createMessagesLayer(p: JsonObject, s: Session): JsonObject {
        val u = unit(p.long("itemId"))
        val name = p.str("layerName")
        val layer = obj("unit" to u.id, "from" to p.long("timeFrom"), "to" to p.long("timeTo"))
        val msgs = layerMessages(layer)
        s.layers[name] = layer
        fun pos(m: JsonObject) = m.getAsJsonObject("pos")
        fun point(m: JsonObject?) = obj("time" to (m?.long("t") ?: 0), "lat" to (m?.let { pos(it)["y"].asDouble } ?: 0.0), "lon" to (m?.let { pos(it)["x"].asDouble } ?: 0.0))
        val first = msgs.firstOrNull()
        val last = msgs.lastOrNull()
        val mileage = if (first != null && last != null) u.fix(last.long("t"), fleet.anchor).km - u.fix(first.long("t"), fleet.anchor).km else 0.0
        val lats = msgs.map { pos(it)["y"].asDouble }
        val lons = msgs.map { pos(it)["x"].asDouble }
        return obj(
            "name" to name,
            "bounds" to listOf(lats.minOrNull() ?: 0.0, lons.minOrNull() ?: 0.0, lats.maxOrNull() ?: 0.0, lons.maxOrNull() ?: 0.0),
            "units" to listOf(obj(
                "id" to u.id, "msgs" to obj("count" to msgs.size, "first" to point(first), "last" to point(last)),
                "mileage" to round1(mileage), "max_speed" to (msgs.maxOfOrNull { pos(it)["s"].asInt } ?: 0)
            ))
        )
    }

    /** Messages indexFrom..indexTo of the layer, with the unit's sensor values when calcSensors is set. */
    fun getMessages(p: JsonObject, s: Session): JsonArray {
        val layer = layer(s, p.str("layerName"))
        val msgs = layerMessages(layer)
        val from = p.long("indexFrom").coerceAtLeast(0).toInt()
        val to = p.long("indexTo").coerceAtMost(msgs.size - 1L).toInt()
        val u = unit(layer.long("unit"))
        return jv((from..to).map { msgs[it] }.map { if (p.long("calcSensors") == 1L) calls.withSensors(u, it, 0) else it }).asJsonArray
    }

    /** The index of the layer's last message at or before the time (0 before its first). */
    fun hitTestTime(q: Map<String, String>): JsonObject = try {
        val s = fleet.sessions[q["sid"]] ?: throw CallError(1)
        val time = q["time"]?.toLongOrNull() ?: throw CallError(4)
        val msgs = layerMessages(layer(s, q["layerName"].orEmpty()))
        obj("index" to (msgs.indexOfLast { it.long("t") <= time }).coerceAtLeast(0))
    } catch (e: CallError) {
        obj("error" to e.code)
    }

    /**
     * The detectors asked for over the selector's interval, per unit: "trips" as runs of messages
     * with speed (those whose top speed passes the limit when the selector's expression is
     * trips{s>limit}); the unit's fuel level and charge sensors give no events here.
     */
    fun loadEvents(p: JsonObject): JsonObject {
        val u = unit(p.long("itemId"))
        val selector = p.getAsJsonObject("selector") ?: throw CallError(4)
        val from = selector.long("timeFrom"); val to = selector.long("timeTo")
        val limit = Regex("""trips\{s>([0-9.]+)}""").find(selector.str("expr"))?.groupValues?.get(1)?.toDouble()
        val out = JsonObject()
        (p.getAsJsonArray("detectors") ?: JsonArray()).map { it.asJsonObject.str("type") }.forEach { type ->
            val events = if (type == "trips") trips(u, from, to).filter { limit == null || it["max_speed"].asInt > limit } else emptyList()
            out.add(type, obj(u.id.toString() to events))
        }
        return obj("selector" to out)
    }

    private fun trips(u: Vehicle, from: Long, to: Long): List<JsonObject> {
        val fixes = fleet.messages(u, from, to).filter { it["tp"].asString == "ud" }.map { u.fix(it.long("t"), fleet.anchor) }
        val out = mutableListOf<JsonObject>()
        var run = mutableListOf<Fix>()
        fun close() {
            if (run.size > 1) {
                val a = run.first(); val b = run.last()
                val meters = ((b.km - a.km) * 1000).toInt()
                val hours = (b.t - a.t) / 3600.0
                val avg = if (hours > 0) (meters / 1000.0 / hours).toInt() else 0
                fun point(f: Fix) = obj("t" to f.t, "y" to f.p.y, "x" to f.p.x)
                out += obj(
                    "state" to 1, "from" to point(a), "to" to point(b), "max_speed" to run.maxOf { it.speed }, "curr_speed" to b.speed,
                    "avg_speed" to avg, "distance" to meters, "odometer" to ((u.odometer + b.km) * 1000).toInt(), "course" to b.course, "altitude" to 34,
                    "format" to obj("avg_speed" to "$avg km/h", "distance" to "${round1(meters / 1000.0)} km")
                )
            }
            run = mutableListOf()
        }
        for (f in fixes) {
            if (f.speed > 0) run += f
            else { if (run.isNotEmpty()) run += f; close() }
        }
        close()
        return out
    }
}
