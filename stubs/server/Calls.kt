// The services of "/wialon/ajax.html" of the stand-in tracking server (see TrackingServer.kt):
// each svc the app's remote layer calls, answered from the Fleet's data.

package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant

/** A call the server refuses: the answer is {"error": code}. */
class CallError(val code: Int) : Exception("error $code")

internal const val ACCESS_ALL = 0x1FFFFFFFFFFFL

internal class Calls(private val fleet: Fleet, private val baseUrl: () -> String) {
    private val account get() = fleet.account

    fun hex(n: Int) = fleet.hex(n)

    // ---- sessions ----

    /** Calls that need no session: they open one. */
    fun open(svc: String, p: JsonObject): JsonElement = when (svc) {
        "token/login" -> {
            val token = fleet.tokens[p.str("token")]?.takeIf { it.valid(fleet.now()) } ?: throw CallError(8)
            token.lastLogin = fleet.now()
            login(token.userId)
        }
        "core/use_auth_hash" -> login(fleet.authHashes.remove(p.str("authHash")) ?: throw CallError(8))
        else -> throw CallError(1)
    }

    private fun login(userId: Long): JsonObject {
        val s = Session(hex(32), userId)
        fleet.sessions[s.sid] = s
        val base = baseUrl()
        val svcs = listOf(
            "messages", "locator", "videomonitoring", "monitoring_dashboard", "reporttemplates", "zones_library", "drivers", "notifications", "mobile_apps", "unit_sensors",
            "notifications.action.event", "notifications.action.mobile_apps", "notifications.trigger.geozone", "notifications.trigger.speed",
            "notifications.trigger.alarm", "notifications.trigger.msg_param"
        ).associateWith { 1 }
        return obj(
            "host" to "127.0.0.1", "eid" to s.sid, "gis_sid" to hex(32), "au" to account.name, "tm" to fleet.now(),
            "wsdk_version" to "1.0", "local_version" to "1.0", "base_url" to base, "video_service_url" to base,
            "gis_geocode" to "$base/gis", "gis_render" to "$base/gis_render",
            "user" to accountJson(0x1L or 0x2L or 0x800L, 1), "features" to obj("unlim" to false, "svcs" to svcs)
        )
    }

    // ---- dispatch ----

    fun call(svc: String, p: JsonObject, s: Session): Any {
        val a = account
        return when (svc.trimStart('/')) {
            "core/logout" -> { fleet.sessions.remove(s.sid); obj("error" to 0) }
            "core/search_items" -> search(p)
            "core/update_data_flags" -> updateFlags(p, s)
            "core/set_session_property" -> { s.props[p.str("prop_name")] = p.str("prop_value"); JsonObject() }
            "core/get_hw_types" -> getHwTypes(p)
            "core/get_hw_cmds" -> hwCommands(p)
            "core/get_account_data" -> obj(
                "daysCounter" to ((a.expires - fleet.now()) / 86400), "plan" to "Fleet", "enabled" to 1,
                "settings" to obj("combined" to obj("minDaysCounter" to a.minDaysCounter, "flags" to a.expiryFlags))
            )
            "token/list" -> jv(fleet.tokens.values.filter { it.userId == s.userId && (!p.has("app") || it.app == p.str("app")) }.map { it.json() })
            "token/update" -> updateToken(p, s)
            "item/update_name" -> {
                val name = p.str("name").trim().takeIf { it.length in 1..50 } ?: throw CallError(4)
                when (val id = p.long("itemId")) {
                    in fleet.units -> fleet.units[id]!!.name = name
                    in fleet.groups -> fleet.groups[id]!!.name = name
                    else -> throw CallError(7)
                }
                fleet.changed(p.long("itemId"), obj("nm" to name))
                obj("nm" to name)
            }
            "item/update_custom_property" -> {
                val id = p.long("itemId")
                val props = if (id == a.id) a.props else fleet.units[id]?.props ?: throw CallError(7)
                val name = p.str("name")
                val value = p.get("value")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                if (value.isEmpty()) props.remove(name) else props[name] = value
                fleet.changed(id, obj("prpu" to obj(name to value)))
                obj("n" to name, "v" to value)
            }
            "unit/update_image" -> {
                val u = unit(p.long("itemId"))
                u.image = p.str("path"); u.imageCounter++
                fleet.changed(u.id, obj("uri" to imageUri(u), "ugi" to u.imageCounter))
                obj("uri" to imageUri(u), "ugi" to u.imageCounter)
            }
            "unit/get_video_settings" -> obj("settings" to unit(p.long("itemId")).videoSettings)
            "unit/update_video_settings" -> { unit(p.long("itemId")).videoSettings = p.getAsJsonArray("settings") ?: throw CallError(4); JsonObject() }
            "unit/get_report_settings" -> unit(p.long("itemId")).reportSettings
            "unit/exec_cmd", "unit/send_cmd" -> execCommand(p)
            "messages/load_interval" -> loadInterval(p)
            "messages/load_last" -> loadLast(p)
            "events/update_units" -> {
                for (e in p.getAsJsonArray("units") ?: JsonArray()) {
                    val id = e.asJsonObject.long("id")
                    unit(id)
                    if (p.str("mode") == "remove") s.detectors.remove(id)
                    else s.detectors[id] = (s.detectors[id].orEmpty() + e.asJsonObject.getAsJsonArray("detectors").map { it.asJsonObject.str("type") })
                }
                JsonObject()
            }
            "events/check_updates" -> states(s)
            "render/set_locale" -> { s.locale = p; JsonObject() }
            "render/remove_layer" -> { s.layers.remove(p.str("layerName")); JsonObject() }
            "render/create_messages_layer" -> Tracks(fleet, this).createMessagesLayer(p, s)
            "render/get_messages" -> Tracks(fleet, this).getMessages(p, s)
            "events/load" -> UnitDetails(fleet).loadEvents(p, Tracks(fleet, this))
            "events/get_route" -> UnitDetails(fleet).route(p)
            "render/create_zones_layer" -> createZonesLayer(p, s)
            "resource/get_zone_data" -> zoneData(p)
            "resource/get_zones_by_point" -> zonesByPoint(p.getAsJsonObject("spec") ?: throw CallError(4))
            "resource/update_zone" -> updateZone(p)
            "resource/update_zones_group" -> updateZonesGroup(p)
            "resource/bind_unit_driver" -> {
                resource(p.long("resourceId"))
                val driver = a.drivers[p.long("driverId")] ?: throw CallError(4)
                val unitId = p.long("unitId")
                if (unitId != 0L) unit(unitId)
                driver.addProperty("bu", unitId)
                fleet.changed(a.resourceId, obj("drvrsu" to listOf(driver["id"], driver)))
                JsonObject()
            }
            "resource/get_notification_data" -> {
                resource(p.long("itemId"))
                val ids = p.getAsJsonArray("col")?.map { it.asLong } ?: a.notifications.keys.toList()
                jv(ids.mapNotNull { a.notifications[it] })
            }
            "resource/update_notification" -> updateNotification(p)
            "user/update_mobile_app" -> updateMobileApp(p)
            "user/update_password" -> {
                val a = user(p.long("userId"))
                if (p.str("oldPassword") != a.password) throw CallError(7)
                a.password = p.str("newPassword"); JsonObject()
            }
            "user/get_locale" -> { user(p.long("userId")); obj("fd" to "%Y-%m-%E %H:%M:%S", "wd" to 1) }
            "user/get_dst_time" -> dstTime(p)
            "user/get_keys" -> a.mapKeys
            "report/get_report_data" -> {
                resource(p.long("itemId"))
                val ids = p.getAsJsonArray("col")?.map { it.asLong } ?: a.reports.keys.toList()
                jv(ids.mapNotNull { a.reports[it] })
            }
            "report/exec_report" -> Reports(fleet).exec(p, s)
            "report/export_result" -> Reports(fleet).export(p, s)
            else -> throw CallError(2)
        }
    }

    // ---- items ----

    private fun unit(id: Long) = fleet.units[id] ?: throw CallError(7)
    private fun resource(id: Long) = account.takeIf { it.resourceId == id } ?: throw CallError(7)
    private fun user(id: Long) = account.takeIf { it.id == id } ?: throw CallError(7)

    private fun imageUri(u: Vehicle) = "/avl_unit_image/${u.id}/64/${u.imageCounter}.png"

    /** A unit's data as the flags ask for it (the unit flag groups of the app's requests). */
    fun unitJson(u: Vehicle, flags: Long): JsonObject {
        val o = JsonObject()
        val last = fleet.lastMessage(u)
        fun has(bit: Long) = flags and bit != 0L
        if (has(0x1)) {
            // Every unit gets measurement system 0 and the full access mask ACCESS_ALL whatever
            // the session's user is; the real service answers the user's own measurement setting
            // and the access rights that user actually holds on the unit.
            o.addProperty("id", u.id); o.addProperty("nm", u.name); o.addProperty("cls", 2); o.addProperty("mu", 0); o.addProperty("uacl", ACCESS_ALL)
            if (u.video) o.add("vp", obj("fl" to 2))
        }
        if (has(0x2)) o.add("prp", jv(u.props))
        if (has(0x8)) o.add("flds", jv(u.fields.entries.associate { (id, f) -> id.toString() to obj("id" to id, "n" to f.first, "v" to f.second) }))
        if (has(0x10)) { o.addProperty("uri", imageUri(u)); o.addProperty("ugi", u.imageCounter) }
        if (has(0x80)) o.add("aflds", JsonObject())
        // The second phone number is always empty here, while the real service returns the one
        // stored for the unit.
        if (has(0x100)) { o.addProperty("uid", u.uid); o.addProperty("hw", u.hw); o.addProperty("ph", u.phone); o.addProperty("ph2", "") }
        if (has(0x200)) o.add("cmds", jv(u.commands.map { it.json() }))
        if (has(0x400) || has(0x400000)) o.add("pos", last?.let { positionOf(it) })
        if (has(0x400)) o.add("lmsg", last)
        if (has(0x1000)) o.add("sens", jv(u.sensors.values.associate { it.id.toString() to it.json() }))
        if (has(0x2000)) counters(u, last).entrySet().forEach { o.add(it.key, it.value) }
        if (has(0x100000)) o.add("prms", last?.let { params(it) } ?: JsonObject())
        if (has(0x200000)) o.addProperty("netconn", if (last != null && fleet.now() - last["t"].asLong < 600) 1 else 0)
        if (has(0x800000)) o.add("pflds", jv(u.profile.entries.associate { (id, f) -> id.toString() to obj("id" to id, "n" to f.first, "v" to f.second) }))
        return o
    }

    fun positionOf(msg: JsonObject) = msg["pos"].asJsonObject.deepCopy().apply { addProperty("t", msg["t"].asLong); addProperty("f", msg["f"].asLong) }

    fun params(msg: JsonObject) = jv(msg["p"].asJsonObject.entrySet().associate { (k, v) -> k to obj("v" to v, "ct" to msg["t"], "at" to msg["t"]) }).asJsonObject

    fun counters(u: Vehicle, last: JsonObject?): JsonObject {
        val f = last?.let { u.fix(it["t"].asLong, fleet.anchor) }
        val hours = if (u.kmh > 0 && f != null) f.km / u.kmh else 0.0
        return obj("cnm" to (u.odometer + (f?.km ?: 0.0)).toLong(), "cneh" to (1500 + hours).toLong(), "cnkb" to ((f?.t ?: fleet.anchor) - fleet.anchor) / 300)
    }

    private fun groupJson(g: Group, flags: Long): JsonObject {
        val o = JsonObject()
        if (flags and 0x1 != 0L) { o.addProperty("id", g.id); o.addProperty("nm", g.name); o.addProperty("cls", 5); o.addProperty("uacl", ACCESS_ALL); o.add("u", jv(g.units)) }
        if (flags and 0x10 != 0L) { o.addProperty("uri", "/avl_unit_group_image/${g.id}/64/1.png"); o.addProperty("ugi", 1) }
        return o
    }

    /**
     * The account's items: the user (cls 1, id) and the resource (cls 3, resourceId). User bits:
     * 0x2 props, 0x200 notices (usnf), 0x800 mobile apps; resource bits: 0x100 drivers, 0x400
     * notifications, 0x1000 geofences, 0x2000 report templates, 0x100000 geofence groups.
     */
    fun accountJson(flags: Long, cls: Int): JsonObject {
        val a = account
        val o = JsonObject()
        fun has(bit: Long) = flags and bit != 0L
        if (has(0x1)) {
            o.addProperty("id", if (cls == 3) a.resourceId else a.id); o.addProperty("nm", a.name); o.addProperty("cls", cls); o.addProperty("mu", 0)
            o.addProperty("uacl", ACCESS_ALL); o.addProperty("bact", a.resourceId); o.addProperty("fl", a.userFlags); o.addProperty("crt", a.id)
        }
        if (has(0x2)) o.add("prp", jv(a.props))
        if (has(0x100)) o.add("drvrs", jv(a.drivers.mapKeys { it.key.toString() }))
        if (has(0x200)) o.add("usnf", jv(a.userNotices.mapKeys { it.key.toString() }))
        if (has(0x400)) o.add("unf", jv(a.notifications.entries.associate { (id, n) -> id.toString() to notificationSummary(n) }))
        if (has(0x800)) o.add("mapps", jv(a.mobileApps.mapKeys { it.key.toString() }))
        if (has(0x1000)) o.add("zl", jv(a.zones.entries.associate { (id, z) -> id.toString() to zoneSummary(z) }))
        if (has(0x2000)) o.add("rep", jv(a.reports.entries.associate { (id, r) -> id.toString() to obj("id" to id, "n" to r["n"], "ct" to r["ct"], "c" to 0) }))
        if (has(0x100000)) o.add("zg", jv(a.zoneGroups.mapKeys { it.key.toString() }))
        return o
    }

    /** A notification as a resource lists it: the trigger's type in "trg" and its parameters in "trg_p". */
    private fun notificationSummary(n: JsonObject) = n.deepCopy().apply {
        val trg = remove("trg")?.asJsonObject ?: JsonObject()
        remove("sch"); remove("ctrl_sch")
        addProperty("trg", trg["t"]?.asString ?: "")
        add("trg_p", trg["p"] ?: JsonObject())
    }

    private fun zoneSummary(z: JsonObject) = obj("id" to z["id"], "n" to z["n"], "d" to z["d"], "t" to z["t"], "w" to z["w"], "f" to z["f"], "c" to z["c"], "b" to fleet.zoneShape(z).first, "rid" to account.resourceId)

    private fun itemJson(id: Long, flags: Long): JsonObject? = when (id) {
        in fleet.units -> unitJson(fleet.units[id]!!, flags)
        in fleet.groups -> groupJson(fleet.groups[id]!!, flags)
        account.id -> accountJson(flags, 1)
        account.resourceId -> accountJson(flags, 3)
        else -> null
    }

    private fun itemsOfType(type: String): List<Pair<Long, String>> = when (type) {
        "avl_unit" -> fleet.units.values.map { it.id to it.name }
        "avl_unit_group" -> fleet.groups.values.map { it.id to it.name }
        "avl_resource" -> listOf(account.resourceId to account.name)
        "user" -> listOf(account.id to account.name)
        else -> emptyList()
    }

    private fun wildcard(mask: String, text: String) =
        mask.split(",").any { m -> Regex(m.trim().split("*").joinToString(".*") { Regex.escape(it).replace("?", "\\E.\\Q") }, RegexOption.IGNORE_CASE).matches(text) }

    /** Whether an item's property (propName) matches the mask; "!null" asks for any value. */
    private fun matches(id: Long, name: String, prop: String, mask: String): Boolean {
        val values: List<String> = when (prop) {
            "sys_name" -> listOf(name)
            "sys_id" -> listOf(id.toString())
            "whvm" -> listOfNotNull(fleet.units[id]?.takeIf { it.video }?.let { "1" })
            "notifications" -> if (id == account.resourceId) account.notifications.values.map { it["n"].asString } else emptyList()
            else -> listOfNotNull(if (id == account.id) account.props[prop] else fleet.units[id]?.props?.get(prop))
        }
        return if (mask == "!null") values.isNotEmpty() else values.any { wildcard(mask, it) }
    }

    private fun search(p: JsonObject): JsonObject {
        val spec = p.getAsJsonObject("spec") ?: throw CallError(4)
        val type = spec.str("itemsType")
        val mask = spec.str("propValueMask").ifEmpty { "*" }
        val found = itemsOfType(type).filter { (id, name) -> matches(id, name, spec.str("propName"), mask) }
            .let { list -> if (spec.str("sortType") == "sys_name") list.sortedBy { it.second.lowercase() } else list }
        val flags = p.long("flags")
        val from = p.long("from").coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
        val to = p.long("to")
        val page = if (to == 0L) found.drop(from) else found.drop(from).take((to - from + 1).coerceIn(0, Int.MAX_VALUE.toLong()).toInt())
        return obj(
            "searchSpec" to spec, "dataFlags" to flags, "totalItemsCount" to found.size, "indexFrom" to from, "indexTo" to from + page.size - 1,
            "items" to page.map { itemJson(it.first, flags) }
        )
    }

    /** Sets (mode 0), adds (1) or removes (2) data flags of the session's items; answers their data. */
    private fun updateFlags(p: JsonObject, s: Session): JsonArray {
        val out = JsonArray()
        for (e in p.getAsJsonArray("spec") ?: throw CallError(4)) {
            val spec = e.asJsonObject
            if (!spec.has("type")) continue
            val ids = when (spec.str("type")) {
                "col" -> spec.getAsJsonArray("data").map { it.asLong }.filter { itemJson(it, 0) != null }
                "id" -> listOf(spec.long("data")).filter { itemJson(it, 0) != null }
                "type" -> itemsOfType(spec.str("data")).map { it.first }
                else -> throw CallError(4)
            }.let { val max = spec.long("max_items"); if (max > 0) it.take(max.toInt()) else it }
            for (id in ids) {
                val old = s.flags[id] ?: 0L
                val asked = spec.long("flags")
                val now = when (spec.long("mode")) { 0L -> asked; 1L -> old or asked; else -> old and asked.inv() }
                if (now == 0L) s.flags.remove(id) else s.flags[id] = now
                fleet.units[id]?.let { s.sent[id] = fleet.lastTick(it) }
                out.add(obj("i" to id, "d" to if (now == 0L) null else itemJson(id, now), "f" to now))
            }
        }
        return out
    }

    private fun getHwTypes(p: JsonObject): JsonElement {
        val values = p.getAsJsonArray("filterValue")?.map { it.asString } ?: emptyList()
        val key = if (p.str("filterType") == "name") "name" else "id"
        return jv(fleet.hwTypes.filter { values.isEmpty() || it[key].asString in values })
    }

    // ---- commands ----

    private fun templateProps(type: String) = when (type) {
        "custom_msg" -> listOf(obj("id" to "msg", "type" to "text", "label" to "Message", "title" to "Text for the driver", "require" to 1, "maxLength" to 160))
        "engine_block" -> listOf(obj("id" to "delay", "type" to "number", "label" to "Delay, s", "title" to "Delay before blocking", "min" to 0, "max" to 600, "defaultValue" to "0", "require" to 0))
        else -> emptyList()
    }

    /** The unit's command types by link type, or (template 1) each type with its input fields. */
    private fun hwCommands(p: JsonObject): JsonObject {
        val u = unit(p.long("unitId"))
        return if (p.long("template") == 1L) {
            jv(u.commands.associate { it.type to obj("hw_format" to 0, "props" to templateProps(it.type)) }).asJsonObject
        } else {
            jv(u.commands.groupBy { it.link }.mapValues { (_, c) -> c.map { it.type }.distinct() }).asJsonObject
        }
    }

    private fun execCommand(p: JsonObject): JsonObject {
        val u = unit(p.long("itemId"))
        val cmd = u.commands.firstOrNull { it.name == p.str("commandName") && (!p.has("commandType") || it.type == p.str("commandType")) }
            ?: throw CallError(4)
        // A unit that has not sent for an hour is offline
        if (fleet.now() - fleet.lastTick(u) > 3600) throw CallError(101)
        val now = fleet.now()
        u.extra += obj("t" to now, "f" to 0x200, "tp" to "ucr", "cn" to cmd.name, "ct" to cmd.type, "cp" to p.str("param"), "ca" to 0, "p" to JsonObject())
        if (cmd.type == "_video_timeline") {
            val q = com.google.gson.JsonParser.parseString(p.str("param").ifEmpty { "{}" }).asJsonObject
            val ch = q.long("cha_ns").toInt()
            val from = q.long("start_time"); val to = q.long("end_time")
            val spans = u.videoFiles.map { it["tags"].asJsonObject }.filter { it["cha_n"].asInt == ch && it["start_time"].asLong < to && it["start_time"].asLong + it["duration"].asLong > from }
                .sortedBy { it["start_time"].asLong }.map { obj("start_time" to it["start_time"], "end_time" to it["start_time"].asLong + it["duration"].asLong) }
            val timeline = obj("update_time" to now, "start_time" to from, "end_time" to to, "cha_ns" to listOf(ch), "timelines" to obj(ch.toString() to spans)).toString()
            u.props["video_timeline"] = timeline
            fleet.changed(u.id, obj("prpu" to obj("video_timeline" to timeline)))
        }
        return JsonObject()
    }

    // ---- messages ----

    private fun messageMatches(m: JsonObject, flags: Long, mask: Long) = (m["f"].asLong and mask) == (flags and mask)

    internal fun withSensors(u: Vehicle, m: JsonObject, sensorId: Long): JsonObject {
        if (m["tp"].asString != "ud") return m
        val values = u.sensors.values.filter { sensorId == 0L || it.id == sensorId }.mapNotNull { s ->
            s.value(m)?.let { (v, text) -> s.id.toString() to obj("value" to v, "format" to obj("value" to text, "raw_value" to round1(v).toString())) }
        }.toMap()
        return m.deepCopy().apply { add("sensors", jv(values)) }
    }

    /** Messages of an interval; a timeFrom after timeTo loads backwards from timeFrom, newest first. */
    private fun loadInterval(p: JsonObject): JsonObject {
        val from = p.long("timeFrom"); val to = p.long("timeTo")
        val count = p.get("loadCount")?.asLong?.takeIf { it > 0 } ?: Long.MAX_VALUE
        val u = fleet.units[p.long("itemId")]
        val all = if (u != null) fleet.messages(u, minOf(from, to), maxOf(from, to))
        else { fleet.checkNotifications(); resource(p.long("itemId")).messages.filter { it["t"].asLong in minOf(from, to)..maxOf(from, to) } }
        var list = all.filter { messageMatches(it, p.long("flags"), p.long("flagsMask")) }
        list = if (from > to) list.asReversed().take(count.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) else list.take(count.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
        if (u != null && p.long("calcSensors") == 1L) list = list.map { withSensors(u, it, p.long("sensorId")) }
        return obj("count" to list.size, "messages" to list)
    }

    /** The last messages up to lastTime (oldest first), e.g. the notification history of the account. */
    private fun loadLast(p: JsonObject): JsonObject {
        fleet.checkNotifications()
        val id = p.long("itemId")
        val lastTime = p.get("lastTime")?.asLong ?: fleet.now()
        val all = fleet.units[id]?.let { fleet.messages(it, fleet.anchor, lastTime) } ?: resource(id).messages.filter { it["t"].asLong <= lastTime }
        val list = all.filter { messageMatches(it, p.long("flags"), p.long("flagsMask")) }
            .takeLast(p.long("lastCount").toInt().coerceAtLeast(0)).take(p.long("loadCount").toInt().coerceAtLeast(0))
        return obj("count" to list.size, "messages" to list)
    }

    // ---- unit states (events/check_updates and "units_update" of avl_evts) ----

    fun states(s: Session): JsonObject = jv(s.detectors.entries.mapNotNull { (id, detectors) ->
        fleet.units[id]?.let { u -> id.toString() to unitState(u, detectors) }
    }.toMap()).asJsonObject

    private fun unitState(u: Vehicle, detectors: Set<String>): JsonArray {
        val out = JsonArray()
        val last = fleet.lastMessage(u) ?: return out
        fun sensors(types: List<String>?) = jv(u.sensors.values.filter { types == null || it.type in types }.mapNotNull { s ->
            s.value(last)?.let { (v, text) -> s.id.toString() to obj("value" to v, "raw_value" to v, "format" to obj("value" to text, "raw_value" to round1(v).toString())) }
        }.toMap())
        if ("trips" in detectors) out.add(obj("trips" to trip(u, last["t"].asLong)))
        if ("ignition" in detectors) out.add(obj("ignition" to sensors(listOf("engine operation"))))
        if ("lls" in detectors) out.add(obj("lls" to sensors(listOf("fuel level"))))
        if ("sensors" in detectors) out.add(obj("sensors" to sensors(null)))
        return out
    }

    /** The current trip or parking of a unit: from where the state began up to its last message. */
    private fun trip(u: Vehicle, last: Long): JsonObject {
        val a = fleet.anchor
        val end = u.fix(last, a)
        val moving = end.speed > 0
        var start = end
        var t = last - 60
        var max = end.speed
        while (t >= a && t > last - (u.cycleMin + 1) * 60L) {
            val f = u.fix(t, a)
            if ((f.speed > 0) != moving) break
            start = f; max = maxOf(max, f.speed); t -= 60
        }
        val meters = ((end.km - start.km) * 1000).toInt()
        val hours = (end.t - start.t) / 3600.0
        val avg = if (moving && hours > 0) (meters / 1000.0 / hours).toInt() else 0
        fun point(f: Fix) = obj("t" to f.t, "y" to f.p.y, "x" to f.p.x)
        // Altitude is the fixed 34 for every unit and state, unlike the real service, which
        // reports the altitude from the unit's position.
        return obj(
            "state" to if (moving) 1 else 0, "from" to point(start), "to" to point(end), "max_speed" to max, "curr_speed" to end.speed,
            "avg_speed" to avg, "distance" to meters, "odometer" to ((u.odometer + end.km) * 1000).toInt(), "course" to end.course, "altitude" to 34,
            "format" to obj("avg_speed" to "$avg km/h", "distance" to "${round1(meters / 1000.0)} km")
        )
    }

    // ---- geofences ----

    private fun createZonesLayer(p: JsonObject, s: Session): JsonObject {
        val zones = (p.getAsJsonArray("zones") ?: JsonArray()).flatMap { e ->
            resource(e.asJsonObject.long("resourceId"))
            e.asJsonObject.getAsJsonArray("zoneId").mapNotNull { account.zones[it.asLong] }
        }
        val bounds = zones.map { fleet.zoneShape(it).first }
        val layer = obj(
            "name" to p.str("layerName"), "flags" to p.long("flags"), "zones" to zones.size,
            "bounds" to if (bounds.isEmpty()) emptyList() else listOf(bounds.minOf { it["min_y"].asDouble }, bounds.minOf { it["min_x"].asDouble }, bounds.maxOf { it["max_y"].asDouble }, bounds.maxOf { it["max_x"].asDouble })
        )
        s.layers[p.str("layerName")] = layer
        return layer
    }

    /** Flags: 0x1 base data, 0x2 area and perimeter, 0x8 bounds, 0x10 points. */
    private fun zoneData(p: JsonObject): JsonArray {
        val a = resource(p.long("itemId"))
        val flags = p.long("flags")
        val ids = p.getAsJsonArray("col")?.map { it.asLong } ?: a.zones.keys.toList()
        return jv(ids.mapNotNull { a.zones[it] }.map { z ->
            val (b, area, perimeter) = fleet.zoneShape(z)
            JsonObject().apply {
                if (flags and 0x1 != 0L) listOf("id", "n", "d", "t", "w", "f", "c", "min", "max").forEach { add(it, z[it]) }
                addProperty("rid", a.resourceId)
                if (flags and 0x2 != 0L) { addProperty("ar", round1(area * 1_000_000)); addProperty("pr", round1(perimeter * 1000)) }
                if (flags and 0x8 != 0L) add("b", b)
                if (flags and 0x10 != 0L) add("p", z["p"])
            }
        }).asJsonArray
    }

    private fun zonesByPoint(spec: JsonObject): JsonObject {
        val here = Pt(spec["lat"].asDouble, spec["lon"].asDouble)
        val asked = spec.getAsJsonObject("zoneId")?.entrySet()?.associate { (k, v) -> k.toLong() to v.asJsonArray.map { it.asLong } }
            ?: mapOf(account.resourceId to account.zones.keys.toList())
        return jv(asked.entries.associate { (rid, ids) ->
            resource(rid)
            rid.toString() to (ids.ifEmpty { account.zones.keys.toList() }).filter { id -> account.zones[id]?.let { fleet.inZone(it, here) } == true }
        }).asJsonObject
    }

    private fun updateZone(p: JsonObject): JsonArray {
        val a = resource(p.long("itemId"))
        val mode = p.str("callMode")
        if (mode == "delete") {
            val id = p.long("id")
            a.zones.remove(id) ?: throw CallError(4)
            a.zoneGroups.values.forEach { g -> g.add("zns", jv(g.getAsJsonArray("zns").map { it.asLong }.filter { it != id })) }
            return jv(listOf(id, null)).asJsonArray
        }
        val id = when (mode) { "create" -> (a.zones.keys.maxOrNull() ?: 0) + 1; "update" -> p.long("id").takeIf { it in a.zones } ?: throw CallError(4); else -> throw CallError(4) }
        val z = a.zones[id]?.deepCopy() ?: obj("id" to id, "d" to "", "f" to 112, "min" to 0, "max" to 19, "w" to 0, "c" to 0xFF1565C0L)
        for (key in listOf("n", "d", "t", "w", "f", "c", "min", "max", "p")) p.get(key)?.takeUnless { it.isJsonNull }?.let { z.add(key, it) }
        if (z.str("n").isBlank() || !z.has("t") || (z.getAsJsonArray("p")?.size() ?: 0) == 0) throw CallError(4)
        a.zones[id] = z
        return jv(listOf(id, z.deepCopy().apply { add("b", fleet.zoneShape(z).first) })).asJsonArray
    }

    private fun updateZonesGroup(p: JsonObject): JsonArray {
        val a = resource(p.long("itemId"))
        val id = when (p.str("callMode")) {
            "create" -> (a.zoneGroups.keys.maxOrNull() ?: 0) + 1
            "update", "delete" -> p.long("id").takeIf { it in a.zoneGroups } ?: throw CallError(4)
            else -> throw CallError(4)
        }
        if (p.str("callMode") == "delete") { a.zoneGroups.remove(id); return jv(listOf(id, null)).asJsonArray }
        val zones = (p.getAsJsonArray("zns") ?: JsonArray()).map { it.asLong }.filter { it in a.zones }
        val g = obj("id" to id, "n" to p.str("n").ifBlank { throw CallError(4) }, "d" to p.str("d"), "zns" to zones)
        a.zoneGroups[id] = g
        return jv(listOf(id, g)).asJsonArray
    }

    // ---- notifications and mobile apps ----

    private fun updateNotification(p: JsonObject): JsonArray {
        val a = resource(p.long("itemId"))
        val mode = p.str("callMode")
        val id = when (mode) {
            "create" -> (a.notifications.keys.maxOrNull() ?: 0) + 1
            else -> p.long("id").takeIf { it in a.notifications } ?: throw CallError(4)
        }
        when (mode) {
            "delete" -> { a.notifications.remove(id); a.checkedTo.remove(id); return jv(listOf(id, null)).asJsonArray }
            "enable" -> a.notifications[id]!!.addProperty("e", p.long("e"))
            "create", "update" -> {
                val n = a.notifications[id]?.deepCopy() ?: fleet.notificationDefaults()
                // Null members are left out: the app's models take absent ones, not nulls
                p.entrySet().filter { it.key !in setOf("itemId", "callMode", "id") }.forEach { (k, v) -> if (v.isJsonNull) n.remove(k) else n.add(k, v) }
                n.addProperty("id", id)
                // An expression trigger is sent inside "trg"; the app reads it at the top level
                n.getAsJsonObject("trg")?.let { trg -> listOf("expression", "conditions").forEach { k -> trg.get(k)?.takeUnless { it.isJsonNull }?.let { n.add(k, it) } } }
                if (n.str("n").isBlank() || n.getAsJsonObject("trg")?.has("t") != true || !n.has("un")) throw CallError(4)
                a.notifications[id] = n
                if (mode == "create") a.checkedTo[id] = fleet.lastMinute()
            }
            else -> throw CallError(4)
        }
        return jv(listOf(id, a.notifications[id])).asJsonArray
    }

    private fun updateMobileApp(p: JsonObject): JsonArray {
        val a = user(p.long("itemId"))
        val mode = p.str("callMode")
        val id = if (mode == "create") (a.mobileApps.keys.maxOrNull() ?: 0) + 1 else p.long("id").takeIf { it in a.mobileApps } ?: throw CallError(4)
        if (mode == "delete") { a.mobileApps.remove(id); return jv(listOf(id, null)).asJsonArray }
        if (mode != "create" && mode != "update") throw CallError(4)
        val app = obj("id" to id, "n" to p.str("n"), "uid" to p.str("uid"), "as" to (p.get("as") ?: JsonObject()), "cp" to (p.get("cp") ?: JsonObject()), "e" to 1)
        a.mobileApps[id] = app
        return jv(listOf(id, app)).asJsonArray
    }

    // ---- tokens and user ----

    private fun updateToken(p: JsonObject, s: Session): JsonObject {
        val now = fleet.now()
        return when (p.str("callMode")) {
            "create" -> {
                val at = p.long("at").takeIf { it > 0 } ?: now
                val token = Token(hex(72), s.userId, p.str("app"), at, p.long("dur"), p.long("fl"), p.str("p"), p.getAsJsonArray("items")?.map { it.asLong } ?: emptyList())
                fleet.tokens[token.h] = token
                token.json()
            }
            "delete" -> fleet.tokens[p.str("h")]?.takeIf { it.userId == s.userId }?.let { fleet.tokens.remove(it.h)!!.json() } ?: throw CallError(4)
            else -> throw CallError(4)
        }
    }

    /** The year's daylight-saving changes of the account's zone between timeFrom and timeTo: time to 1 (summer time) or 0. */
    private fun dstTime(p: JsonObject): JsonObject {
        user(p.long("userId"))
        val rules = account.zone.rules
        val from = p.long("timeFrom"); val to = p.long("timeTo")
        fun dst(t: Long) = if (rules.isDaylightSavings(Instant.ofEpochSecond(t))) 1 else 0
        val out = JsonObject()
        out.addProperty(from.toString(), dst(from))
        var tr = rules.nextTransition(Instant.ofEpochSecond(from))
        while (tr != null && tr.instant.epochSecond < to) {
            out.addProperty(tr.instant.epochSecond.toString(), dst(tr.instant.epochSecond))
            tr = rules.nextTransition(tr.instant)
        }
        out.addProperty(to.toString(), dst(to))
        return out
    }
}

internal fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""

internal fun JsonObject.long(key: String): Long = get(key)?.takeUnless { it.isJsonNull || !it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toLong() ?: 0L

