/*
 * Pairs video command strings with settings triples, where the lists and their entries may be
 * null.
 */
package app.monitoring

data class VideoUnit(
    val videoCommands: List<String?>?,
    var videoSettings: List<Triple<Int?, Int?, String?>?>?
)
