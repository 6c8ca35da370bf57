package com.jalberix.wialon.remote.drivers

import serialization.JsonName

data class DriverRemoteData(
    @JsonName("id")
    val id: Long,
    @JsonName("n")
    val name: String,
    @JsonName("p")
    val phone: String,
    @JsonName("bu")
    val boundUnitId: Long,
    @JsonName("f")
    val flags: Int,
    var resourceId: Long = 0L
) {

    companion object {

        /**
         * Builds a driver reference with only the id set. Text fields are empty and numbers zero.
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
