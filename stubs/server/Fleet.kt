// The in-memory data of the stand-in tracking server (see TrackingServer.kt): one account with its
// units, groups, geofences, notifications, reports, drivers and video files. Units drive along
// their routes by the clock, so every message, track and state is computed from the route and the
// time asked for; what the app changes is kept here.

package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.security.SecureRandom
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Turns plain Kotlin values into Gson JSON through jv and obj, builds the single demo account with
 * its units, groups, geofences, drivers, reports and notifications once in the constructor, and
 * then serves requests from that state. A unit's message list is rebuilt on each call, one data
 * message per minute up to lastTick, merged with the messages held in its extra list. Notification
 * alarms are produced only when checkNotifications is called. Each call scans a notification's
 * units from its checkedTo time to the current minute, then advances checkedTo. Item changes reach
 * only the sessions that hold nonzero flags on that item, which changed appends to their event
 * lists.
 */
internal fun jv(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), jv(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(jv(it)) } }
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg p: Pair<String, Any?>) = JsonObject().also { o -> p.forEach { (k, v) -> o.add(k, jv(v)) } }

internal fun round1(v: Double) = (v * 10).roundToInt() / 10.0

class Pt(val y: Double, val x: Double)

/** Great-circle distance in km. */
fun km(a: Pt, b: Pt): Double {
    val r = PI / 180
    val h = sin((b.y - a.y) * r / 2).let { it * it } + cos(a.y * r) * cos(b.y * r) * sin((b.x - a.x) * r / 2).let { it * it }
    return 2 * 6371.0 * asin(sqrt(h))
}

fun course(a: Pt, b: Pt): Int {
    val r = PI / 180
    val d = atan2(sin((b.x - a.x) * r) * cos(b.y * r), cos(a.y * r) * sin(b.y * r) - sin(a.y * r) * cos(b.y * r) * cos((b.x - a.x) * r))
    return ((d / r + 360) % 360).roundToInt()
}

/** A unit's place at one moment: position, speed (km/h), course and the km driven since the anchor. */
class Fix(val t: Long, val p: Pt, val speed: Int, val course: Int, val km: Double)

class Sensor(val id: Long, val name: String, val type: String, val metrics: String, val param: String) {
    /** The sensor's configuration: shown in the unit's popup (its info) unless set otherwise. */
    var config = obj("appear_in_popup" to true)
    fun json() = obj("id" to id, "n" to name, "t" to type, "d" to "", "m" to metrics, "p" to param, "f" to 0, "c" to config.toString(), "vt" to 1, "vs" to 0, "tbl" to JsonArray())

    /** The sensor's value in a data message (its parameter), with its display text. */
    fun value(msg: JsonObject): Pair<Double, String>? {
        val v = msg.getAsJsonObject("p")?.get(param)?.takeIf { it.isJsonPrimitive }?.asDouble ?: return null
        val text = if (metrics == "On/Off") (if (v != 0.0) "On" else "Off") else "${round1(v)} $metrics"
        return v to text
    }
}

class Command(val name: String, val type: String, val link: String) {
    fun json() = obj("n" to name, "c" to type, "p" to "", "a" to 16777216L, "t" to link)
}

class Vehicle(
    val id: Long, var name: String, val uid: String, val hw: Long, val phone: String,
    val route: List<Pt>, val kmh: Int, val driveMin: Int, val cycleMin: Int,
    /** Time after which the unit stopped sending (null: online). */
    val silentSince: Long?,
    val tank: Double, val per100: Double, val volts: Double, val odometer: Double,
) {
    val props = linkedMapOf<String, String>()
    val fields = linkedMapOf<Long, Pair<String, String>>()
    val profile = linkedMapOf<Int, Pair<String, String>>()
    val sensors = linkedMapOf<Long, Sensor>()
    val commands = mutableListOf<Command>()
    /** Messages the app caused (commands, registered events), besides the data messages of the route. */
    val extra = mutableListOf<JsonObject>()
    var imageCounter = 1
    var image = "library/unit_truck.png"
    var videoSettings = JsonArray()
    var reportSettings = obj("speedingMode" to 0, "speedLimit" to 90, "speedingMinDuration" to 10, "maxMessagesInterval" to 1800)
    val videoFiles = mutableListOf<JsonObject>()
    val video get() = videoSettings.size() > 0

    private val loopKm: Double = route.indices.sumOf { km(route[it], route[(it + 1) % route.size]) }

    /** Where the unit is at time t: it drives driveMin of every cycleMin minutes around its route. */
    fun fix(t: Long, anchor: Long): Fix {
        val min = (t - anchor) / 60.0
        val cycle = floor(min / cycleMin)
        val phase = min - cycle * cycleMin
        val driven = (cycle * driveMin + minOf(phase, driveMin.toDouble())) * kmh / 60.0
        val moving = kmh > 0 && phase < driveMin
        var left = if (loopKm > 0) driven % loopKm else 0.0
        var i = 0
        while (loopKm > 0 && left > km(route[i], route[(i + 1) % route.size])) {
            left -= km(route[i], route[(i + 1) % route.size]); i = (i + 1) % route.size
        }
        val a = route[i]
        val b = route[(i + 1) % route.size]
        val seg = km(a, b)
        val f = if (seg > 0) left / seg else 0.0
        val speed = if (moving) max(8, (kmh + 16 * sin(t / 400.0 + id)).roundToInt()) else 0
        return Fix(t, Pt(a.y + (b.y - a.y) * f, a.x + (b.x - a.x) * f), speed, course(a, b), driven)
    }

    fun dataMessage(t: Long, anchor: Long): JsonObject {
        val f = fix(t, anchor)
        val p = obj(
            "ign" to if (f.speed > 0) 1 else 0, "pwr_ext" to round1(if (f.speed > 0) volts + 1.4 else volts),
            "mileage" to round1(odometer + f.km), "gsm" to 4
        )
        // The tank is filled up again whenever 70% of it is used
        if (tank > 0) p.addProperty("fuel", round1(tank - (f.km * per100 / 100) % (tank * 0.7)))
        return obj("t" to t, "f" to 1, "tp" to "ud", "pos" to posJson(f), "i" to 0, "o" to 0, "lc" to 0, "rt" to 0, "p" to p)
    }

    var altitude = 34
    fun posJson(f: Fix) = obj("y" to f.p.y, "x" to f.p.x, "z" to altitude, "s" to f.speed, "c" to f.course, "sc" to 12)
}

class Group(val id: Long, var name: String, val units: MutableList<Long>)

class Token(val h: String, val userId: Long, val app: String, val at: Long, val dur: Long, val fl: Long, val p: String, val items: List<Long>) {
    var lastLogin = 0L
    fun json() = obj("h" to h, "app" to app, "at" to at, "dur" to dur, "fl" to fl, "p" to p, "items" to items, "ct" to at, "ll" to lastLogin)
    fun valid(now: Long) = now >= at && (dur == 0L || now < at + dur)
}

/**
 * The account: its user and the resource that holds its geofences, notifications, reports and
 * drivers, two items with ids of their own (id, resourceId).
 */
class Account(val id: Long, var name: String, var password: String, val zone: ZoneId) {
    val resourceId = id + 1
    val props = linkedMapOf<String, String>()
    val mobileApps = linkedMapOf<Long, JsonObject>()
    val userNotices = linkedMapOf<Long, JsonObject>()
    val zones = linkedMapOf<Long, JsonObject>()
    val zoneGroups = linkedMapOf<Long, JsonObject>()
    val notifications = linkedMapOf<Long, JsonObject>()
    /** Up to when each notification's trigger has been checked against the units' messages. */
    val checkedTo = hashMapOf<Long, Long>()
    /** Notification history: messages of the resource item. */
    val messages = mutableListOf<JsonObject>()
    val reports = linkedMapOf<Long, JsonObject>()
    val drivers = linkedMapOf<Long, JsonObject>()
    val mapKeys = JsonObject()
    var expires = 0L
    var expiryFlags = 0x20
    var minDaysCounter = 7
    val userFlags = 0
}

class Session(val sid: String, val userId: Long) {
    /** Data flags the session asked for, per item. */
    val flags = hashMapOf<Long, Long>()
    /** The newest message time each unit has sent to this session. */
    val sent = hashMapOf<Long, Long>()
    /** Detectors the units are subscribed to (events/update_units). */
    val detectors = hashMapOf<Long, Set<String>>()
    val events = mutableListOf<JsonObject>()
    val layers = linkedMapOf<String, JsonObject>()
    val props = hashMapOf<String, String>()
    var locale = JsonObject()
    var report: Report? = null
}

class Report(val title: String, val stats: List<Pair<String, String>>, val header: List<String>, val rows: List<List<String>>)

class Fleet(val clock: () -> Long = { System.currentTimeMillis() / 1000 }) {
    /** Messages exist from here on: three days before the server started, on the hour. */
    val anchor = (clock() - 3 * 86400) / 3600 * 3600
    val account = Account(1001, "demo", "demo", ZoneId.of("Europe/Berlin"))
    val units = linkedMapOf<Long, Vehicle>()
    val groups = linkedMapOf<Long, Group>()
    val hwTypes = listOf(obj("id" to 7, "name" to "Teltonika FMB920", "uid2" to 0), obj("id" to 9, "name" to "Queclink GV300", "uid2" to 0), obj("id" to 12, "name" to "Streamax AD Plus", "uid2" to 0))
    val tokens = linkedMapOf<String, Token>()
    val authHashes = hashMapOf<String, Long>()
    val sessions = hashMapOf<String, Session>()
    /** Named places of the town for the geocoder. */
    val places = listOf(
        "Invalidenstrasse" to Pt(52.5310, 13.3790), "Torstrasse" to Pt(52.5290, 13.4010), "Alexanderplatz" to Pt(52.5219, 13.4132),
        "Karl-Marx-Allee" to Pt(52.5175, 13.4390), "Oranienstrasse" to Pt(52.5010, 13.4180), "Potsdamer Platz" to Pt(52.5096, 13.3760),
        "Kurfuerstendamm" to Pt(52.5030, 13.3300), "Hafen Westhafen" to Pt(52.5370, 13.3430), "Frankfurter Allee" to Pt(52.5140, 13.4760)
    )
    val town = "Berlin"
    private var nextId = 5000L
    private val random = SecureRandom()

    fun hex(n: Int) = (1..n).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

    fun now() = clock()
    fun newId() = ++nextId

    init {
        seed()
    }

    private fun seed() {
        val a = account
        a.expires = now() + 40 * 86400
        a.props.putAll(mapOf("tz" to "3600", "us_addr_fmt" to "1255211008_10_5", "email" to "demo@fleet.example", "m_ml" to "1"))
        a.userNotices[1] = obj("id" to 1, "h" to "Welcome", "t" to anchor, "d" to obj("body" to "Your demo fleet is ready.").toString())
        a.mapKeys.add("osm", obj("type" to 4, "provider" to "osm", "key" to "", "params" to obj("mapname" to "OpenStreetMap"), "mobile" to obj("active" to true, "apps" to listOf("Wialon"))))

        fun unit(id: Long, name: String, hw: Long, route: List<Pt>, kmh: Int, drive: Int, cycle: Int, silent: Long?, tank: Double, per100: Double, volts: Double) =
            Vehicle(id, name, "86${id}0000123", hw, "+4930${id}", route, kmh, drive, cycle, silent, tank, per100, volts, 12000.0 + id * 7).also { u ->
                u.sensors[1] = Sensor(1, "Ignition", "engine operation", "On/Off", "ign")
                u.sensors[2] = Sensor(2, "Fuel level", "fuel level", "l", "fuel")
                u.sensors[3] = Sensor(3, "Power", "voltage", "V", "pwr_ext")
                u.commands += listOf(Command("Locate", "query_pos", "tcp"), Command("Block engine", "engine_block", "tcp"), Command("Message to driver", "custom_msg", "tcp"))
                u.fields[1] = "Plate" to "B-FL ${id % 1000}"
                u.profile[1] = "vehicle_class" to "truck"
                u.profile[2] = "brand" to if (hw == 9L) "Volvo" else "Mercedes-Benz"
                units[id] = u
            }
        val north = listOf(Pt(52.5310, 13.3790), Pt(52.5370, 13.3430), Pt(52.5250, 13.3200), Pt(52.5096, 13.3760), Pt(52.5219, 13.4132))
        val east = listOf(Pt(52.5219, 13.4132), Pt(52.5175, 13.4390), Pt(52.5140, 13.4760), Pt(52.5010, 13.4180))
        val west = listOf(Pt(52.5030, 13.3300), Pt(52.5096, 13.3760), Pt(52.4950, 13.3500))
        unit(2001, "Truck 01 Volvo FH", 9, north, 52, 40, 60, null, 400.0, 31.0, 25.4)
        unit(2002, "Van 02 Sprinter", 7, east, 38, 30, 45, null, 75.0, 11.0, 12.6)
        unit(2003, "Van 03 Vito", 7, west, 34, 25, 40, null, 70.0, 10.0, 12.7).apply {
            image = "library/unit_van.png"
            videoSettings = jv(listOf(obj("channel" to 1, "flags" to 1, "name" to "Road"), obj("channel" to 2, "flags" to 0, "name" to "Cabin"))).asJsonArray
            commands += listOf(Command("_vl", "_video_live", "vrt"), Command("_vp", "_video_playback", "vrt"), Command("_vt", "_video_timeline", "vrt"), Command("_vd", "_video_download", "vrt"))
            // One event file per channel every three hours of the last day
            var t = (now() - 86400) / 10800 * 10800
            while (t < now()) {
                for (ch in 1..2) videoFiles += videoFile(id, ch, t + 600, 60, "event", 0, "Harsh braking")
                t += 10800
            }
        }
        unit(2004, "Trailer 04 Krone", 9, listOf(Pt(52.5370, 13.3430)), 0, 0, 60, null, 0.0, 0.0, 12.1)
        unit(2005, "Car 05 Golf (workshop)", 7, east, 30, 20, 60, now() - 26 * 3600, 50.0, 6.5, 12.4)
        groups[3001] = Group(3001, "Trucks", mutableListOf(2001, 2004))
        groups[3002] = Group(3002, "Vans", mutableListOf(2002, 2003))
        groups[3003] = Group(3003, "All vehicles", units.keys.toMutableList())

        a.zones[1] = zone(1, "Depot Westhafen", 3, listOf(Pt(52.5370, 13.3430)), 400, 0xFF2E7D32.toInt())
        a.zones[2] = zone(2, "City centre", 2, listOf(Pt(52.5300, 13.3900), Pt(52.5300, 13.4250), Pt(52.5120, 13.4250), Pt(52.5120, 13.3900)), 0, 0x7F1565C0)
        a.zones[3] = zone(3, "Customer Kudamm", 3, listOf(Pt(52.5030, 13.3300)), 250, 0xFFC62828.toInt())
        a.zoneGroups[1] = obj("id" to 1, "n" to "Own sites", "d" to "Depots and yards", "zns" to listOf(1))
        a.zoneGroups[2] = obj("id" to 2, "n" to "Customers", "d" to "", "zns" to listOf(3))

        a.drivers[1] = obj("id" to 1, "n" to "Anna Keller", "p" to "+491701112233", "bu" to 2001, "f" to 0, "c" to "AK01", "ds" to "")
        a.drivers[2] = obj("id" to 2, "n" to "Jonas Weber", "p" to "+491702223344", "bu" to 0, "f" to 0, "c" to "JW02", "ds" to "")
        a.drivers[3] = obj("id" to 3, "n" to "Mira Schulz", "p" to "+491703334455", "bu" to 2003, "f" to 0, "c" to "MS03", "ds" to "")

        a.reports[1] = obj("id" to 1, "n" to "Trips", "ct" to "avl_unit", "bind" to obj("avl_unit" to units.keys.toList()))
        a.reports[2] = obj("id" to 2, "n" to "Fleet summary", "ct" to "avl_unit_group", "bind" to obj("avl_unit_group" to groups.keys.toList()))
        a.reports[3] = obj("id" to 3, "n" to "Geofence visits", "ct" to "avl_geozone", "bind" to obj("avl_geozone" to a.zones.keys.map { "${a.id}_$it" }))

        notification(1, "Speeding", "%UNIT% drove %SPEED% km/h", listOf(2001, 2002, 2003), obj("t" to "speed", "p" to obj("min_speed" to 0, "max_speed" to 60)))
        notification(2, "Depot entry", "%UNIT% entered %ZONE%", listOf(2001, 2002, 2003, 2005), obj("t" to "geozone", "p" to obj("geozone_ids" to "${a.id}_1", "type" to 0)))
        a.notifications.keys.forEach { a.checkedTo[it] = anchor }
        // The account's own video token
        hex(72).let { tokens[it] = Token(it, a.id, "Video service", anchor, 0, 9984, "{\"videoKey\":\"\"}", emptyList()) }
    }

    /** A notification's settings before the app's values go over them. */
    fun notificationDefaults() = obj(
        "txt" to "", "ta" to 0, "td" to 0, "tz" to 0, "la" to "en", "ma" to 0, "mmtd" to 3600, "cdt" to 0, "mast" to 0, "mpst" to 0, "cp" to 3600,
        "fl" to 0, "un" to emptyList<Long>(), "act" to emptyList<Any>(), "ac" to 0, "e" to 1, "sch" to schedule(), "ctrl_sch" to schedule()
    )

    fun notification(id: Long, name: String, text: String, units: List<Long>, trigger: JsonObject) {
        account.notifications[id] = notificationDefaults().apply {
            add("id", jv(id)); add("n", jv(name)); add("txt", jv(text)); add("tz", jv(3600)); add("un", jv(units)); add("trg", trigger)
            add("act", jv(listOf(obj("t" to "event", "p" to obj("flags" to "0")))))
        }
    }

    private fun schedule() = obj("f1" to 0, "f2" to 0, "t1" to 0, "t2" to 0, "m" to 0, "y" to 0, "w" to 0)

    fun videoFile(unit: Long, ch: Int, start: Long, dur: Long, type: String, manual: Int, name: String) = obj(
        "id" to "$unit-$ch-$start-${newId()}", "url" to "", "unit" to unit,
        "tags" to obj("start_time" to start, "type" to type, "event_time" to start + dur / 2, "duration" to dur, "manual" to manual, "cha_n" to ch, "dur" to dur, "size" to dur * 180_000, "starred" to 0, "name" to name)
    )

    /** A geofence as stored: type 1 line, 2 polygon, 3 circle; w is the radius or width in m. */
    fun zone(id: Long, name: String, type: Int, points: List<Pt>, w: Int, color: Int) = obj(
        "id" to id, "n" to name, "d" to "", "t" to type, "w" to w, "f" to 112, "c" to (color.toLong() and 0xFFFFFFFFL), "min" to 0, "max" to 19,
        "p" to points.map { obj("x" to it.x, "y" to it.y, "r" to w) }
    )

    fun zonePoints(z: JsonObject) = z.getAsJsonArray("p").map { Pt(it.asJsonObject["y"].asDouble, it.asJsonObject["x"].asDouble) }

    /** Whether a point lies in a geofence. */
    fun inZone(z: JsonObject, p: Pt): Boolean {
        val pts = zonePoints(z)
        val w = z["w"].asDouble / 1000
        return when (z["t"].asInt) {
            3 -> pts.isNotEmpty() && km(pts[0], p) <= w
            2 -> {
                var inside = false
                for (i in pts.indices) {
                    val a = pts[i]; val b = pts[(i + pts.size - 1) % pts.size]
                    if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside
                }
                inside
            }
            else -> pts.zipWithNext().any { (a, b) -> km(a, p) + km(p, b) <= km(a, b) + w }
        }
    }

    /** Bounds, area (km2) and perimeter (km) of a geofence. */
    fun zoneShape(z: JsonObject): Triple<JsonObject, Double, Double> {
        val pts = zonePoints(z)
        val w = z["w"].asDouble / 1000
        val t = z["t"].asInt
        val dy = if (t == 3 || t == 1) w / 111.2 else 0.0
        val dx = if (t == 3 || t == 1) w / (111.2 * cos(pts.first().y * PI / 180)) else 0.0
        val minX = pts.minOf { it.x } - dx; val maxX = pts.maxOf { it.x } + dx
        val minY = pts.minOf { it.y } - dy; val maxY = pts.maxOf { it.y } + dy
        val b = obj("min_x" to minX, "min_y" to minY, "max_x" to maxX, "max_y" to maxY, "cen_x" to (minX + maxX) / 2, "cen_y" to (minY + maxY) / 2)
        val ring = if (t == 2) pts + pts.first() else pts
        val length = ring.zipWithNext().sumOf { (a, c) -> km(a, c) }
        val (area, perimeter) = when (t) {
            3 -> PI * w * w to 2 * PI * w
            1 -> length * 2 * w to 2 * length
            else -> {
                val ky = 111.2; val kx = 111.2 * cos(pts.first().y * PI / 180)
                kotlin.math.abs(ring.zipWithNext().sumOf { (a, c) -> a.x * kx * c.y * ky - c.x * kx * a.y * ky }) / 2 to length
            }
        }
        return Triple(b, area, perimeter)
    }

    /** The newest data-message time of a unit: the last whole minute it was sending. */
    fun lastTick(u: Vehicle): Long = minOf(now(), u.silentSince ?: Long.MAX_VALUE) / 60 * 60

    /** A unit's messages between two times (data messages every minute, plus the stored ones). */
    fun messages(u: Vehicle, from: Long, to: Long): List<JsonObject> {
        val out = mutableListOf<JsonObject>()
        var t = (maxOf(from, anchor) + 59) / 60 * 60
        val last = minOf(to, lastTick(u))
        while (t <= last) { out += u.dataMessage(t, anchor); t += 60 }
        out += u.extra.filter { it["t"].asLong in from..to }
        return out.sortedBy { it["t"].asLong }
    }

    fun lastMessage(u: Vehicle): JsonObject? = lastTick(u).takeIf { it >= anchor }?.let { u.dataMessage(it, anchor) }

    /** Puts an item change into the event queue of every session that holds flags on the item. */
    fun changed(itemId: Long, data: JsonObject) {
        sessions.values.filter { (it.flags[itemId] ?: 0L) != 0L }.forEach { it.events += obj("i" to itemId, "t" to "u", "d" to data) }
    }

    /**
     * Runs the notifications' triggers over the units' messages up to now: speed above max_speed
     * and entering (type 0) or leaving (type 1) the listed geofences. Each alarm becomes a message
     * of the account, and a registered event of the unit when the notification has an event action.
     */
    fun checkNotifications() {
        val now = lastMinute()
        for ((nid, n) in account.notifications) {
            val from = account.checkedTo[nid] ?: now
            account.checkedTo[nid] = now
            if (from >= now || n["e"]?.asInt == 0) continue
            val trg = n["trg"].asJsonObject
            val p = trg["p"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            for (uid in n["un"].asJsonArray.map { it.asLong }) {
                val u = units[uid] ?: continue
                var prev: JsonObject? = null
                for (m in messages(u, from, now).filter { it["tp"].asString == "ud" }) {
                    val before = prev
                    prev = m
                    if (before == null) continue
                    val pos = m["pos"].asJsonObject
                    val here = Pt(pos["y"].asDouble, pos["x"].asDouble)
                    val was = before["pos"].asJsonObject.let { Pt(it["y"].asDouble, it["x"].asDouble) }
                    val text = when (trg["t"].asString) {
                        "speed" -> {
                            val limit = p["max_speed"]?.asInt ?: continue
                            if (pos["s"].asInt > limit && before["pos"].asJsonObject["s"].asInt <= limit) n["txt"].asString else null
                        }
                        "geozone" -> {
                            // "<resource>_<zone>" or "gr<resource>_<group>", as the app's geofence editor writes them
                            val ids = p["geozone_ids"]?.asString.orEmpty().split(",").map { it.trim() }.flatMap { id -> id.substringAfter('_').toLongOrNull()
                                ?.let { n -> if (id.startsWith("gr")) account.zoneGroups[n]?.getAsJsonArray("zns")?.map { it.asLong }.orEmpty() else listOf(n) }.orEmpty() }
                            val leave = p["type"]?.asInt == 1
                            ids.mapNotNull { account.zones[it] }.firstOrNull { z -> inZone(z, was) == leave && inZone(z, here) != leave }
                                ?.let { z -> n["txt"].asString.replace("%ZONE%", z["n"].asString) }
                        }
                        else -> null
                    } ?: continue
                    val t = m["t"].asLong
                    val body = text.replace("%UNIT%", u.name).replace("%SPEED%", pos["s"].asString)
                    account.messages += obj(
                        "t" to t, "f" to (0x1140000L or nid), "tp" to "unm",
                        "p" to obj("tm" to t, "text" to body, "nf" to n["n"].asString, "uid" to uid, "lon" to here.x, "lat" to here.y, "nid" to nid)
                    )
                    n.addProperty("ac", n["ac"].asInt + 1)
                    if (n["act"].asJsonArray.any { it.asJsonObject["t"]?.asString == "event" }) {
                        u.extra += obj("t" to t, "f" to 1536, "tp" to "evt", "et" to body, "x" to here.x, "y" to here.y, "rt" to 0, "p" to obj("avl_trigger_type" to trg["t"].asString))
                    }
                }
            }
        }
        account.messages.sortBy { it["t"].asLong }
    }

    fun lastMinute() = now() / 60 * 60
}
