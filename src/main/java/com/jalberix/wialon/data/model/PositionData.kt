/*
 * Holds one position message as read by Gson, mapping the short JSON keys y, x, z, s, c, sc, t and
 * f onto named fields.
 */
package com.jalberix.wialon.data.model

import com.google.gson.annotations.SerializedName

data class PositionData(

    @SerializedName("y")
    val latitude: Double,

    @SerializedName("x")
    val longitude: Double,

    @SerializedName("z")
    val altitude: Double,

    @SerializedName("s")
    val speed: Int,

    @SerializedName("c")
    val course: Int,

    @SerializedName("sc")
    val satellitesCount: Int,

    @SerializedName("t")
    var time: Long,

    @SerializedName("f")
    val flag: Long?
)
