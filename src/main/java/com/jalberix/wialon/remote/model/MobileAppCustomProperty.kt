/*
 * Gson model of a mobile app's custom property object, with every field nullable so that missing
 * JSON keys stay null.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

class MobileAppCustomProperty {

    @SerializedName("ui")
    var userId: Long? = null

    @SerializedName("un")
    var userName: String? = null

    @SerializedName("sl")
    var sl: Int? = null

    @SerializedName("uh")
    var urlHash: Int? = null

    @SerializedName("sn")
    var soundName: String? = null

}
