/*
 * Describes one timeline element by its width, time span and first/last flags. Its three mutable
 * lists are declared in the body, so equals, hashCode and copy ignore them.
 */
package track.player

data class TimelineElementUiModel(
    val widthInDp: Int,
    val timeInMs: Long,
    val nextTimeInMs: Long,
    val first: Boolean,
    val last: Boolean
) {
    val timeScaleMarks = mutableListOf<TimeScaleMarkUiModel>()
    val elements = mutableListOf<TrackEventGroupElement>()
    val movingStatusElements = mutableListOf<MovingStatusElementUiModel>()
}
