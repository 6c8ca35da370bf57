package track.player

import app.track2.TrackSpeedColorMapping

/**
 * Returns the color of the mapping whose speed range contains the given speed,
 * or the default track color when none matches.
 */
internal fun findSpeedColorInHex(
    trackSpeedColorMappings: List<TrackSpeedColorMapping>?,
    byPassedSpeedToInt: Int
): String {
    // Assumes speeds in ascending order. With 0, 40 and 80, the ranges are 0..39, 40..79 and
    // 80..Int.MAX_VALUE.
    trackSpeedColorMappings?.forEachIndexed { generalIndex, mapping ->
        val speedRange: IntRange = if (generalIndex < trackSpeedColorMappings.lastIndex) {
            mapping.speed..trackSpeedColorMappings[generalIndex + 1].speed - 1
        } else {
            mapping.speed..Int.MAX_VALUE
        }

        if (byPassedSpeedToInt in speedRange) {
            return mapping.colorInHex
        }
    }
    // Reached for a null or empty list, or a speed below the first threshold.
    return "4087FE"
}
