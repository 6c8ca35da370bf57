package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a speeding interval of the history selector.
 */
data class Speeding(
    @SerializedName("from")
    val from: Point = Point(),
    @SerializedName("to")
    val to: Point = Point(),
    @SerializedName("max_speed")
    val maxSpeed: Int? = null,
    @SerializedName("limit")
    val limit: Int? = null,
    @SerializedName("track")
    val track: String? = null,
    @SerializedName("format")
    val format: Format? = null
) {
    /** Display strings with units. */
    data class Format(
        val max_speed: String? = null,
        val limit: String? = null
    )
}
