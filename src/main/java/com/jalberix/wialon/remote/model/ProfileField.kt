package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a unit profile field ("pflds").
 */
class ProfileField(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("n")
    val name: String? = null,
    @SerializedName("v")
    val value: String? = null
)
