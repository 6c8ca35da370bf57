/*
 * Gson model of one track message that maps the short JSON keys to named fields. Position,
 * parameters and sensors are nullable because the JSON may omit them.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class MessageModel (

    @SerializedName("t")
    val time: Long,

    @SerializedName("tp")
    val type: String,

    @SerializedName("pos")
    val position: Position?,

    @SerializedName("p")
    val parameters: Map<String, JsonElement>?,

    @SerializedName("sensors")
    val sensors: Map<String, JsonElement>?

)
