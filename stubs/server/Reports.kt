// Reports of the stand-in tracking server (see TrackingServer.kt): report/exec_report computes a
// report from the units' messages and keeps it in the session; report/export_result writes it as
// a PDF file.

package server

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal class Reports(private val fleet: Fleet) {

    private class Trip(val from: Fix, val to: Fix, val max: Int)

    /** The trips of a unit in an interval: runs of messages with speed. */
    private fun trips(u: Vehicle, from: Long, to: Long): List<Trip> {
        val out = mutableListOf<Trip>()
        var start: Fix? = null
        var prev: Fix? = null
        var max = 0
        var t = (maxOf(from, fleet.anchor) + 59) / 60 * 60
        val last = minOf(to, fleet.lastTick(u))
        while (t <= last + 60) {
            val f = if (t <= last) u.fix(t, fleet.anchor) else null
            if (f != null && f.speed > 0) {
                if (start == null) { start = prev ?: f; max = 0 }
                max = maxOf(max, f.speed)
            } else if (start != null && prev != null) {
                out += Trip(start, f ?: prev, max); start = null
            }
            prev = f
            t += 60
        }
        return out
    }

    fun exec(p: JsonObject, s: Session): JsonObject {
        val a = fleet.account
        if (p.long("reportResourceId") != a.resourceId) throw CallError(7)
        val template = a.reports[p.long("reportTemplateId")] ?: throw CallError(4)
        val interval = p.getAsJsonObject("interval") ?: throw CallError(4)
        val from = interval.long("from"); val to = interval.long("to")
        if (to <= from) throw CallError(4)
        val offset = ZoneOffset.ofTotalSeconds(p.long("tzOffset").toInt().coerceIn(-64800, 64800))
        val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(offset)
        fun t(sec: Long) = time.format(Instant.ofEpochSecond(sec))
        fun dur(sec: Long) = "%d:%02d".format(sec / 3600, sec % 3600 / 60)
        val period = "${t(from)} - ${t(to)}"
        val report = when (template.str("ct")) {
            "avl_unit" -> {
                val u = fleet.units[p.long("reportObjectId")] ?: throw CallError(4)
                val trips = trips(u, from, to)
                val rows = trips.map { listOf(t(it.from.t), t(it.to.t), dur(it.to.t - it.from.t), "${round1(it.to.km - it.from.km)} km", "${it.max} km/h") }
                Report(
                    "${template.str("n")}: ${u.name}, $period",
                    listOf("Mileage" to "${round1(trips.sumOf { it.to.km - it.from.km })} km", "Trips" to "${trips.size}",
                        "Moving time" to dur(trips.sumOf { it.to.t - it.from.t }), "Max speed" to "${trips.maxOfOrNull { it.max } ?: 0} km/h"),
                    listOf("Beginning", "End", "Duration", "Mileage", "Max speed"), rows
                )
            }
            "avl_unit_group" -> {
                val g = fleet.groups[p.long("reportObjectId")] ?: throw CallError(4)
                val rows = g.units.mapNotNull { fleet.units[it] }.map { u ->
                    val trips = trips(u, from, to)
                    listOf(u.name, "${round1(trips.sumOf { it.to.km - it.from.km })} km", "${trips.size}", "${trips.maxOfOrNull { it.max } ?: 0} km/h")
                }
                Report("${template.str("n")}: ${g.name}, $period", listOf("Units" to "${rows.size}"), listOf("Unit", "Mileage", "Trips", "Max speed"), rows)
            }
            "avl_geozone" -> {
                val zoneId = p.long("reportObjectSecId").takeIf { it != 0L } ?: p.long("reportObjectId")
                val zone = a.zones[zoneId] ?: throw CallError(4)
                val rows = mutableListOf<List<String>>()
                for (u in fleet.units.values) {
                    var entered: Long? = null
                    for (m in fleet.messages(u, from, to).filter { it.str("tp") == "ud" }) {
                        val pos = m.getAsJsonObject("pos")
                        val inside = fleet.inZone(zone, Pt(pos["y"].asDouble, pos["x"].asDouble))
                        val at = m.long("t")
                        if (inside && entered == null) entered = at
                        if (!inside && entered != null) { rows += listOf(u.name, t(entered), t(at), dur(at - entered)); entered = null }
                    }
                    entered?.let { rows += listOf(u.name, t(it), "-", dur(minOf(to, fleet.lastTick(u)) - it)) }
                }
                Report("${template.str("n")}: ${zone.str("n")}, $period", listOf("Visits" to "${rows.size}"), listOf("Unit", "Entered", "Left", "Duration"), rows)
            }
            else -> throw CallError(4)
        }
        s.report = report
        return obj(
            "reportResult" to obj(
                "msgsRendered" to 0, "stats" to report.stats.map { listOf(it.first, it.second) },
                "tables" to listOf(obj("name" to "report_table", "label" to template.str("n"), "rows" to report.rows.size, "columns" to report.header.size, "header" to report.header, "level" to 0)),
                "attachments" to emptyList<Any>()
            ),
            "reportLayer" to null
        )
    }

    /** The session's report as a PDF (format 2), pages in the asked orientation. */
    fun export(p: JsonObject, s: Session): ByteArray {
        val r = s.report ?: throw CallError(4)
        // Only format 2, a PDF, is written in this stub, and any other format answers error 4; the
        // tracking service also exports reports in other formats, such as HTML, Excel and CSV.
        if (p.long("format") != 2L) throw CallError(4)
        val lines = listOf(r.title, "") + r.stats.map { "${it.first}: ${it.second}" } + listOf("", r.header.joinToString("   |   ")) +
            r.rows.map { it.joinToString("   |   ") }
        return pdf(lines, p.str("pageOrientation") == "landscap")
    }

    private fun pdf(lines: List<String>, landscape: Boolean): ByteArray {
        val w = if (landscape) 842 else 595
        val h = if (landscape) 595 else 842
        val perPage = (h - 80) / 14
        val pages = lines.chunked(perPage).ifEmpty { listOf(emptyList()) }
        val objects = mutableListOf<String>()
        objects += "<< /Type /Catalog /Pages 2 0 R >>"
        objects += "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + it * 2} 0 R" }}] /Count ${pages.size} >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        for ((i, page) in pages.withIndex()) {
            val text = page.joinToString("\n") { line ->
                val safe = line.map { if (it.code in 32..126) it else '?' }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                "($safe) Tj T*"
            }
            val content = "BT /F1 10 Tf 14 TL 40 ${h - 50} Td\n$text\nET"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + i * 2} 0 R >>"
            objects += "<< /Length ${content.length} >>\nstream\n$content\nendstream"
        }
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        out.write("%PDF-1.4\n".toByteArray())
        for ((i, o) in objects.withIndex()) {
            offsets += out.size()
            out.write("${i + 1} 0 obj\n$o\nendobj\n".toByteArray())
        }
        val xref = out.size()
        out.write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
        out.write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        return out.toByteArray()
    }
}
