package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a trip (unit state "trips" and history selector trips).
 */
data class Trip(
    @SerializedName("state")
    val state: Int? = null,
    @SerializedName("from")
    val from: Point = Point(),
    @SerializedName("to")
    val to: Point = Point(),
    @SerializedName("max_speed")
    val maxSpeed: Int? = null,
    @SerializedName("curr_speed")
    val currSpeed: Int? = null,
    @SerializedName("avg_speed")
    val avgSpeed: Int? = null,
    @SerializedName("distance")
    val distance: Int? = null,
    @SerializedName("odometer")
    val odometer: Int? = null,
    @SerializedName("course")
    val course: Int? = null,
    @SerializedName("altitude")
    val altitude: Int? = null,
    @SerializedName("track")
    val track: String? = null,
    @SerializedName("format")
    val format: Format? = null
) {
    /** Display strings with units. */
    data class Format(
        val avg_speed: String? = null,
        val distance: String? = null
    )
}
