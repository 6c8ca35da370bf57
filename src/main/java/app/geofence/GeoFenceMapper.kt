/*
 * Converts remote geofence and group models into repository data objects, decoding HTML entities
 * only in a geofence's description; names and group descriptions pass through as received. The
 * list extensions map each element through the single-item converters, keeping order.
 */
package app.geofence

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

// Decodes the HTML entities that may come back in text fields.
fun unescapeHtml(text: String?): String? {
    var unescapedText = text
    if (unescapedText == null) {
        return null
    }

    // Each pattern holds no regex metacharacters, so every replace is a literal substitution; if
    // one throws, the catch falls through and returns the text decoded up to that step.
    try {
        unescapedText = Regex("&lt;").replace(unescapedText, "<")
        unescapedText = Regex("&gt;").replace(unescapedText, ">")
        // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as the text "&lt;" rather than
        // "<".
        unescapedText = Regex("&amp;").replace(unescapedText, "&")
        unescapedText = Regex("&nbsp;").replace(unescapedText, " ")
        unescapedText = Regex("&apos;").replace(unescapedText, "'")
        unescapedText = Regex("&quot;").replace(unescapedText, "\"")
        return unescapedText
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return unescapedText
}

/**
 * All six bound coordinates become null when bound is null; the final positional false fills the
 * constructor's last parameter.
 */
fun GeoFence.toGeoFenceData() = GeoFenceData(
    geoFenceId = id,
    resourceId = resourceId,
    name = name,
    icon = icon,
    description = unescapeHtml(description),
    type = type,
    minX = bound?.minX,
    minY = bound?.minY,
    maxX = bound?.maxX,
    maxY = bound?.maxY,
    centerX = bound?.centerX,
    centerY = bound?.centerY,
    false,
)

fun GeoFencesGroup.toGeoFencesGroupData() = GeoFencesGroupData(
    geoFencesGroupId = id,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFences = geoFences
)

fun List<GeoFence>.toGeoFenceDataList() = map { it.toGeoFenceData() }

fun List<GeoFencesGroup>.toGeoFencesGroupDataList() =
    map { it.toGeoFencesGroupData() }
