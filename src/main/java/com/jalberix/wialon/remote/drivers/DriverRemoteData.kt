/*
 * Driver record read by Gson from short JSON keys; resourceId has no short key, is mutable and
 * defaults to 0.
 */
package com.jalberix.wialon.remote.drivers

import com.google.gson.annotations.SerializedName

data class DriverRemoteData(
    @SerializedName("id")
    val id: Long,
    @SerializedName("n")
    val name: String,
    @SerializedName("p")
    val phone: String,
    @SerializedName("bu")
    val boundUnitId: Long,
    @SerializedName("f")
    val flags: Int,
    var resourceId: Long = 0L
) {

    companion object {

        /**
         * Builds a placeholder that carries only the id, with empty strings and zero in every
         * other field.
         */
        fun forId(id: Long): DriverRemoteData = DriverRemoteData(
            id = id,
            name = "",
            phone = "",
            boundUnitId = 0,
            flags = 0
        )

    }

}
