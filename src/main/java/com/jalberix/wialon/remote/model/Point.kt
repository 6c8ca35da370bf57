package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A point of a trip, charge or fuel event as the server sends it: time in seconds, y latitude, x
 * longitude.
 */
data class Point(
    @SerializedName("t")
    val time: Long = 0,
    @SerializedName("y")
    val y: Double = 0.0,
    @SerializedName("x")
    val x: Double = 0.0
)
