/*
 * Gson model of a registered mobile app that maps short JSON keys to nullable fields and nests the
 * custom property and app settings objects.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

class MobileAppModel(

    @SerializedName("id")
    var id: Long? = null,

    @SerializedName("n")
    var name: String? = null,

    @SerializedName("uid")
    var registrationId: String? = null,

    @SerializedName("cp")
    var customProperty: MobileAppCustomProperty? = null,

    @SerializedName("as")
    var appSettings: MobileAppSettings? = null,

    @SerializedName("e")
    var e: Int? = null,

    )
