package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Settings of a registered mobile app ("as"); every field stays null when its key is absent.
 */
class MobileAppSettings {

    @SerializedName("appid")
    var appId: String? = null

    @SerializedName("device")
    var device: String? = null

    @SerializedName("type")
    var pushType: String? = null
}
