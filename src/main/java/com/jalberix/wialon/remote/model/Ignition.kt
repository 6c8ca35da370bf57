package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of an ignition-on interval; sensorId is set from the enclosing key after parsing.
 */
data class Ignition(
    @SerializedName("from")
    val from: Point = Point(),
    @SerializedName("to")
    val to: Point = Point(),
    var sensorId: Long? = null
)
