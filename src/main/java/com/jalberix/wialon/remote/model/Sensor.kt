package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a unit sensor ("sens").
 */
class Sensor(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("n")
    val name: String? = null,
    @SerializedName("t")
    val type: String? = null,
    @SerializedName("d")
    val description: String? = null,
    @SerializedName("m")
    val metrics: String? = null,
    @SerializedName("f")
    val sensorFlags: Int? = null,
    @SerializedName("p")
    val parameter: String? = null,
    @SerializedName("c")
    val configuration: String? = null,
    @SerializedName("ct")
    val creationTime: Long? = null
) {
    /** The unit the sensor belongs to; set by the parser, not sent inside the sensor. */
    var unitId: Long? = null
}
