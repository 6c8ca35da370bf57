// Stand-in for the app's tracking server, for the tests and the start command (see the class comment below).

package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the app's tracking server, for the tests and the start command: a small HTTP
 * service on 127.0.0.1 that answers the calls the app's remote layer makes, written from those
 * requests and the parsers of their answers. It serves
 * - "/wialon/ajax.html": svc=..., params=<JSON>, sid=<session> (form or query), and core/batch;
 * - "/avl_evts?sid=": the session's item events and unit states;
 * - "/login.html" and "/oauth/authorize": the sign-in page that issues an access token;
 * - ".../gis_geocode": addresses of coordinates;
 * - "/v1/units/{id}/...", "/v1/streams/...": the video service (token in Authorization).
 * Its data (Fleet.kt) is kept in memory and seeded with a small fleet; answers are computed from
 * it, and what the app changes stays changed until the server stops. Sign in as demo / demo.
 */
class TrackingServer private constructor(
    private val http: HttpServer, private val front: ServerSocket, private val pool: ExecutorService, val fleet: Fleet,
) {

    val url: String get() = "http://127.0.0.1:${front.localPort}"

    private val calls = Calls(fleet) { url }

    fun stop() {
        front.close()
        http.stop(0)
        pool.shutdownNow()
    }

    /**
     * The app sends some query strings unencoded (core/logout's "params={}", the geocoder's JSON
     * coords), which java.net.URI and so the HttpServer refuse: the front socket passes each
     * connection on to the HttpServer with the request targets percent-encoded.
     */
    private fun relay(c: Socket) {
        val up = Socket("127.0.0.1", http.address.port)
        pool.execute { try { up.getInputStream().copyTo(c.getOutputStream()) } catch (e: IOException) { } finally { c.close() } }
        try {
            val input = BufferedInputStream(c.getInputStream())
            val out = up.getOutputStream().buffered()
            while (true) {
                val request = readLine(input) ?: break
                val parts = request.split(" ")
                val target = if (parts.size == 3) parts[1].map { ch -> if (ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' || ch in "-._~:/?&=+%,;@!$'()*") "$ch" else "%%%02X".format(ch.code) }.joinToString("") else null
                var length = 0L
                var chunked = false
                val head = StringBuilder(if (target != null) "${parts[0]} $target ${parts[2]}\r\n" else "$request\r\n")
                while (true) {
                    val h = readLine(input) ?: return
                    head.append(h).append("\r\n")
                    if (h.isEmpty()) break
                    if (h.startsWith("content-length:", true)) length = h.substringAfter(':').trim().toLong()
                    if (h.startsWith("transfer-encoding:", true) && h.contains("chunked", true)) chunked = true
                }
                out.write(head.toString().toByteArray(Charsets.ISO_8859_1))
                if (chunked) { input.copyTo(out); out.flush(); break }
                repeat(length.toInt()) { out.write(input.read()) }
                out.flush()
            }
        } catch (e: IOException) {
        } finally {
            up.shutdownOutput()
        }
    }

    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.isEmpty()) null else line.toString()
            if (b == '\n'.code) return line.toString().removeSuffix("\r")
            line.append(b.toChar())
        }
    }

    /** A one-time auth hash for the account, for the app's "auth?authHash=" sign-in. */
    fun issueAuthHash(): String = synchronized(fleet) { calls.hex(32).also { fleet.authHashes[it] = fleet.account.id } }

    private class Answer(val code: Int, val type: String, val body: ByteArray, val location: String? = null)

    private fun json(e: JsonElement) = Answer(200, "application/json; charset=utf-8", e.toString().toByteArray())

    private fun handle(ex: HttpExchange) {
        val answer = try {
            synchronized(fleet) { route(ex) }
        } catch (e: Exception) {
            Answer(500, "text/plain", (e.toString()).toByteArray())
        }
        answer.location?.let { ex.responseHeaders.add("Location", it) }
        ex.responseHeaders.add("Content-Type", answer.type)
        ex.sendResponseHeaders(answer.code, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
        if (answer.body.isNotEmpty()) ex.responseBody.write(answer.body)
        ex.close()
    }

    private fun decode(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        val k = if (i < 0) it else it.substring(0, i)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(if (i < 0) "" else it.substring(i + 1), "UTF-8")
    }

    private fun route(ex: HttpExchange): Answer {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) decode(body) else emptyMap()
        val q = decode(ex.requestURI.rawQuery) + form
        return when {
            path == "/wialon/ajax.html" -> ajax(q)
            path == "/avl_hittest_time" -> json(Tracks(fleet, calls).hitTestTime(q))
            path == "/avl_evts" -> json(fleet.sessions[q["sid"]]?.let { itemEvents(it) } ?: obj("error" to 1))
            path == "/login.html" -> loginPage(q, null)
            path == "/oauth/authorize" -> authorize(q)
            path.endsWith("/gis_geocode") -> json(geocode(q))
            path.startsWith("/v1/streams/") && path.endsWith(".m3u8") -> fleet.streamPlaylist(path)?.let { Answer(200, "application/vnd.apple.mpegurl", it.toByteArray()) } ?: Answer(404, "text/plain", ByteArray(0))
            path.startsWith("/v1/") -> video(ex, path, q, body)
            else -> Answer(404, "text/plain", "not found".toByteArray())
        }
    }

    private fun ajax(q: Map<String, String>): Answer {
        val svc = q["svc"].orEmpty()
        val result: Any = try {
            val params = JsonParser.parseString(q["params"].orEmpty().ifEmpty { "{}" })
            if (svc == "token/login" || svc == "core/use_auth_hash") calls.open(svc, params.asJsonObject)
            else {
                val s = fleet.sessions[q["sid"]] ?: throw CallError(1)
                if (svc == "core/batch") batch(params.asJsonArray, s) else calls.call(svc, params.asJsonObject, s)
            }
        } catch (e: CallError) {
            obj("error" to e.code)
        } catch (e: RuntimeException) {
            obj("error" to 4, "reason" to e.toString())
        }
        return if (result is ByteArray) Answer(200, "application/pdf", result) else json(result as JsonElement)
    }

    /** The calls of a batch, one answer each in order; a failed call answers {"error": code} in its place. */
    private fun batch(list: JsonArray, s: Session): JsonArray {
        val out = JsonArray()
        for (e in list) {
            val c = e.asJsonObject
            out.add(
                try {
                    calls.call(c.str("svc"), c.getAsJsonObject("params") ?: JsonObject(), s) as? JsonElement ?: obj("error" to 4)
                } catch (err: CallError) {
                    obj("error" to err.code)
                } catch (err: RuntimeException) {
                    obj("error" to 4, "reason" to err.toString())
                }
            )
        }
        return out
    }

    /**
     * The session's events since its last call: the newest message of each unit it watches
     * ("m", with parameters and counters as "u"), the changes queued for its items, and the
     * states of the units subscribed to detectors.
     */
    private fun itemEvents(s: Session): JsonObject {
        fleet.checkNotifications()
        val events = JsonArray()
        s.events.forEach(events::add)
        s.events.clear()
        for ((id, flags) in s.flags) {
            val u = fleet.units[id] ?: continue
            if (flags and (0x400L or 0x400000L) == 0L) continue
            val last = fleet.lastTick(u)
            if (last <= (s.sent[id] ?: 0L)) continue
            s.sent[id] = last
            val m = fleet.lastMessage(u) ?: continue
            events.add(obj("i" to id, "t" to "m", "d" to m))
            val update = JsonObject()
            if (flags and 0x100000L != 0L) update.add("prms", calls.params(m))
            if (flags and 0x2000L != 0L) calls.counters(u, m).entrySet().forEach { update.add(it.key, it.value) }
            if (flags and 0x200000L != 0L) update.addProperty("netconn", 1)
            if (update.size() > 0) events.add(obj("i" to id, "t" to "u", "d" to update))
        }
        return obj("tm" to fleet.now(), "events" to events, "units_update" to calls.states(s))
    }

    // ---- sign-in page ----

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun loginPage(q: Map<String, String>, error: String?): Answer {
        val keep = listOf("client_id", "access_type", "activation_time", "duration", "flags", "redirect_uri", "lang")
        val hidden = keep.joinToString("\n") { "<input type=\"hidden\" name=\"$it\" value=\"${esc(q[it].orEmpty())}\">" }
        val html = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Sign in</title></head><body>
            |<h3>Sign in to ${esc(fleet.account.name)} fleet</h3>${error?.let { "<p class=\"error\">${esc(it)}</p>" } ?: ""}
            |<form id="oauth" method="post" action="/oauth/authorize">
            |$hidden
            |<input name="login" value="${esc(q["user"] ?: q["login"].orEmpty())}" placeholder="User name">
            |<input name="passw" type="password" placeholder="Password">
            |<button type="submit">Sign in</button></form></body></html>""".trimMargin()
        return Answer(200, "text/html; charset=utf-8", html.toByteArray())
    }

    /** Checks the credentials and sends the browser to redirect_uri with a new access token. */
    private fun authorize(q: Map<String, String>): Answer {
        val a = fleet.account
        if (q["login"] != a.name || q["passw"] != a.password) return loginPage(q, "Invalid user name or password")
        val now = fleet.now()
        val at = q["activation_time"]?.toLongOrNull()?.takeIf { it > 0 } ?: now
        val token = Token(calls.hex(72), a.id, q["client_id"].orEmpty(), at, q["duration"]?.toLongOrNull() ?: 0, q["access_type"]?.toLongOrNull() ?: -1, "{}", emptyList())
        fleet.tokens[token.h] = token
        val target = q["redirect_uri"].orEmpty().ifEmpty { "$url/login.html" }
        val sep = if ('?' in target) "&" else "?"
        return Answer(302, "text/plain", ByteArray(0), "$target${sep}access_token=${token.h}&user_name=${a.name}&svc_error=0")
    }

    // ---- geocoder ----

    /** Addresses of the coordinates, in order: the nearest named place of the town, with the distance when not close. */
    private fun geocode(q: Map<String, String>): JsonElement {
        if (q["sid"] != null && fleet.sessions[q["sid"]] == null) return obj("error" to 1)
        val coords = try { JsonParser.parseString(q["coords"].orEmpty()).asJsonArray } catch (e: RuntimeException) { return obj("error" to 4) }
        val unit = q["txt_dist"].orEmpty().ifEmpty { "km" }
        return jv(coords.map { c ->
            val p = Pt(c.asJsonObject["lat"].asDouble, c.asJsonObject["lon"].asDouble)
            val (name, place) = fleet.places.minBy { km(it.second, p) }
            val d = km(place, p)
            if (d < 0.3) "$name, ${fleet.town}" else "${round1(d)} $unit from $name, ${fleet.town}"
        })
    }

    // ---- video service ----

    private fun video(ex: HttpExchange, path: String, q: Map<String, String>, body: String): Answer {
        val token = fleet.tokens[ex.requestHeaders.getFirst("Authorization").orEmpty()]
        if (token == null || !token.valid(fleet.now())) return Answer(401, "text/plain", "unauthorized".toByteArray())
        val parts = path.trim('/').split("/")
        val u = parts.getOrNull(2)?.toLongOrNull()?.let { fleet.units[it] }?.takeIf { it.video } ?: return json(obj("error" to 7))
        val b = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        fun withUrl(f: JsonObject) = f.deepCopy().apply { addProperty("url", "$url/v1/files/${f.str("id")}"); remove("unit") }
        return json(when ("${ex.requestMethod} ${parts[1]} ${parts.getOrNull(3).orEmpty()}".trim()) {
            "GET units files" -> {
                val from = q["time_from"]?.toLongOrNull() ?: 0; val to = q["time_to"]?.toLongOrNull() ?: Long.MAX_VALUE
                obj("files" to u.videoFiles.filter { it["tags"].asJsonObject.long("start_time") in from..to }.map(::withUrl))
            }
            "POST units files" -> {
                val ids = b.getAsJsonArray("ids")?.map { it.asString }.orEmpty()
                u.videoFiles.removeAll { it.str("id") in ids }
                JsonObject()
            }
            "PUT units download_requests" -> {
                val tags = b.getAsJsonObject("tags") ?: JsonObject()
                u.videoFiles += fleet.videoFile(u.id, b.long("channel").toInt(), b.long("start_time"), b.long("duration"), tags.str("type").ifEmpty { "manual" }, 1, "Requested video")
                JsonObject()
            }
            "PUT units file_urls" -> {
                val ids = b.getAsJsonArray("file_ids")?.map { it.asString }.orEmpty()
                obj("urls" to u.videoFiles.filter { it.str("id") in ids }.associate { it.str("id") to withUrl(it).str("url") })
            }
            "GET streams" -> {
                val ch = q["channels"]?.toIntOrNull() ?: 1
                if (u.videoSettings.none { it.asJsonObject.long("channel").toInt() == ch }) obj("error" to 4)
                else obj("streams" to listOf(obj("stream_id" to "${u.id}-$ch-${q["time"] ?: "live"}")))
            }
            else -> if (ex.requestMethod == "GET" && parts[1] == "streams" && parts.size == 4) obj("streams" to listOf(obj("stream_link" to "index.m3u8")))
            else return Answer(404, "text/plain", "not found".toByteArray())
        })
    }

    companion object {
        /** Starts the server on 127.0.0.1 (port 0: any free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): TrackingServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val front = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "tracking-server").apply { isDaemon = true } }
            val server = TrackingServer(http, front, pool, Fleet())
            http.createContext("/") { server.handle(it) }
            http.executor = pool
            http.start()
            pool.execute {
                while (!front.isClosed) {
                    val c = try { front.accept() } catch (e: IOException) { break }
                    pool.execute { server.relay(c) }
                }
            }
            return server
        }

        /** Runs the server on its own: `main [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toIntOrNull() ?: 0)
            println("Tracking server stand-in at ${server.url}")
            println("Sign in as ${server.fleet.account.name} / ${server.fleet.account.password}, or with auth?authHash=${server.issueAuthHash()}")
            Thread.currentThread().join()
        }
    }
}
