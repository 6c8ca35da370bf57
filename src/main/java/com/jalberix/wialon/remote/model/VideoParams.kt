package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a unit's video parameters ("vp").
 */
class VideoParams(
    @SerializedName("fl")
    var statusFlags: Int? = null
)
