/*
 * Pairs a timeline element index with the track event group element to move.
 */
package track.player

data class TrackEventToMove(
    val timelineElementIndex: Int,
    val trackEventElement: TrackEventGroupElement
)
