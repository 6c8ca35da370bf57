/*
 * Parses colour mappings separated by semicolons, each written as a speed and a hex colour
 * separated by a space. Null input yields null, not an empty list.
 */
package app.track2

fun parseTrackSpeedColorMappings(raw: String?): List<TrackSpeedColorMapping>? {
    // A segment that has no space, or a non-numeric speed or colour, throws instead of being
    // skipped. Spaces are trimmed first, then quotes.
    return raw?.split(";")?.map { colorMappingAsString ->
        colorMappingAsString.trim().trim('"').split(" ").let {
            val speedInString = it[0]
            val colorInHex = it[1]
            // Example: "60 FF0000" gives speed 60. Masking keeps 0xFF0000, and the OR with
            // -16777216 yields colorInLong = -65536, which is 0xFFFF0000 read as a signed int.
            TrackSpeedColorMapping(
                    speed = speedInString.toInt(),
                    colorInHex = colorInHex,
                    // opaque alpha, sign-extended as an ARGB int
                    colorInLong = (colorInHex.toLong(16) and 0xFFFFFF) or 0xFF000000.toInt().toLong()
            )
        }
    }
}
