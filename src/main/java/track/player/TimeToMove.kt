/*
 * Holds a seek target: a time in milliseconds, a timeline element index and a dp offset.
 */
package track.player

data class TimeToMove(val timeInMs: Long, val timelineElementIndex: Int, val timeOffsetInDp: Int)
