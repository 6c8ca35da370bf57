package track.player

/**
 * Lists the playback speed steps, each doubling the multiplier from 1 up to 16.
 */
enum class PlaybackSpeed(val multiplier: Int) {
    X1(multiplier = 1),
    X2(multiplier = 2),
    X4(multiplier = 4),
    X8(multiplier = 8),
    X16(multiplier = 16);
    /**
     * first and last give the slowest and fastest steps in declaration order.
     */
    companion object {
        fun first(): PlaybackSpeed = entries.first()
        fun last(): PlaybackSpeed = entries.last()
    }
}
