/*
 * Holds one time-scale mark: an optional minute label and its offset in dp.
 */
package track.player

data class TimeScaleMarkUiModel(val minuteLabel: String?, val offsetInDp: Float)
