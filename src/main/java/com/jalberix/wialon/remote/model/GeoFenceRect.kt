package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Bounds of a geofence ("b"): corners and centre.
 */
data class GeoFenceRect(
    @SerializedName("min_x")
    val minX: Double? = null,
    @SerializedName("min_y")
    val minY: Double? = null,
    @SerializedName("max_x")
    val maxX: Double? = null,
    @SerializedName("max_y")
    val maxY: Double? = null,
    @SerializedName("cen_x")
    val centerX: Double? = null,
    @SerializedName("cen_y")
    val centerY: Double? = null
)
