package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a resource geofence group ("zg"): id, name, description and the ids of its zones.
 * resourceId is not sent inside the object and is set by the parser.
 */
data class GeoFencesGroup(
    @SerializedName("id")
    val id: Long = 0,
    var resourceId: Long = 0,
    @SerializedName("n")
    val name: String = "",
    @SerializedName("d")
    val description: String? = null,
    @SerializedName("zns")
    val zoneIds: MutableList<Long>? = null
) {
    val geoFences: MutableList<Long>?
        get() = zoneIds

    companion object {
        /**
         * A group the server listed without data: only its id and resource.
         */
        fun createEmpty(id: Int, resourceId: Long) = GeoFencesGroup(id = id.toLong(), resourceId = resourceId)
    }
}
