package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Used for parsing JSON of notifications.
 */
internal class NotificationMessage(

    @SerializedName("tm")
    var time: Long? = null,

    @SerializedName("text")
    var text: String? = null,

    @SerializedName("nf")
    var notificationName: String? = null,

    @SerializedName("uid")
    var unitId: Long? = null,

    @SerializedName("lon")
    var longitude: Double? = null,

    @SerializedName("lat")
    var latitude: Double? = null,
    @SerializedName("nid")
    var notificationId: Long? = null,

    )
