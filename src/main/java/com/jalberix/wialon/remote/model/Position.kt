package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a unit's last position ("pos"): y, x, z, s, c, sc, t, f. Time and flag may be
 * absent and are then filled from the enclosing message.
 */
data class Position(
    @SerializedName("y")
    val latitude: Double = 0.0,
    @SerializedName("x")
    val longitude: Double = 0.0,
    @SerializedName("z")
    val altitude: Double = 0.0,
    @SerializedName("s")
    val speed: Int = 0,
    @SerializedName("c")
    val course: Int = 0,
    @SerializedName("sc")
    val satellitesCount: Int = 0,
    @SerializedName("t")
    var time: Long? = null,
    @SerializedName("f")
    var flag: Long? = null
)
