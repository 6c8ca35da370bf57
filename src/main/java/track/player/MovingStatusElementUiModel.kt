package track.player

/**
 * Holds one moving-status segment's offset, colour and flags. Its width and exceeded flag can
 * change after creation.
 */
data class MovingStatusElementUiModel(
    val offsetInDp: Float,
    var widthInDp: Float,
    var maxIntervalExceeded: Boolean,
    val privateMode: Boolean,
    val colorInHex: String,
    val notLoaded: Boolean
)
