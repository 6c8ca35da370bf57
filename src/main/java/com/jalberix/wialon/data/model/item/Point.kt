package com.jalberix.wialon.data.model.item

/**
 * A time-stamped position: y is the latitude and x the longitude.
 */
data class Point(
    val timeMs: Long?,
    val y: Double,
    val x: Double
)
