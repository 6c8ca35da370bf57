/*
 * Holds a user notification that Gson reads from short JSON keys such as t and d; isRead and
 * userId have no annotation, so Gson uses their property names.
 */
package com.jalberix.wialon.data.model

import com.google.gson.annotations.SerializedName

class UserNotificationModel(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("t")
    var creationTime: Long? = null,
    @SerializedName("d")
    var messageContents: MessageContents? = null,
    @SerializedName("h")
    var h: String? = null,
    @SerializedName("s")
    var s: String? = null,
    var isRead: Boolean,
    var userId: Long? = null
)
