/*
 * One speed threshold, with its colour both as hex text and as a number.
 */
package app.track2

data class TrackSpeedColorMapping(val speed: Int,
                                  val colorInHex: String,
                                  val colorInLong: Long)
