package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a resource geofence ("zl"): id, name, icon, description, type and bounds.
 * resourceId is not sent inside the object and is set by the parser.
 */
data class GeoFence(
    @SerializedName("id")
    val id: Long = 0,
    var resourceId: Long = 0,
    @SerializedName("n")
    val name: String = "",
    @SerializedName("icon")
    val image: String? = null,
    @SerializedName("d")
    val description: String? = null,
    @SerializedName("t")
    val zoneType: Int? = null,
    @SerializedName("b")
    val geoFenceRect: GeoFenceRect? = null
) {
    val icon: String?
        get() = image

    val type: Int?
        get() = zoneType

    val bound: GeoFenceRect?
        get() = geoFenceRect

    companion object {
        /**
         * A geofence the server listed without data: only its id and resource.
         */
        fun createEmpty(id: Int, resourceId: Long) = GeoFence(id = id.toLong(), resourceId = resourceId)
    }
}
