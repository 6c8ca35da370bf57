package app.monitoring

import tuples.Triple2

/**
 * Only videoSettings can be reassigned after construction; both fields count toward equality.
 */
data class VideoUnit(
    val videoCommands: List<String?>?,
    var videoSettings: List<Triple2<Int?, Int?, String?>?>?
)
