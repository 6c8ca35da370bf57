package com.jalberix.wialon.remote.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One entry of "events" in an avl_evts reply: item id, type ("m", "u" or "d") and its data.
 */
class ItemEvent(
    @SerializedName("i")
    val itemId: Long = 0,
    @SerializedName("t")
    val type: String? = null,
    @SerializedName("d")
    val data: JsonElement? = null
)
