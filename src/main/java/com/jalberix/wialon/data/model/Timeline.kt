/*
 * Gson model of one recorded span, read from start_time and end_time.
 */
package com.jalberix.wialon.data.model

import com.google.gson.annotations.SerializedName

data class Timeline(

    @SerializedName("start_time")
    val startTime: Long,

    @SerializedName("end_time")
    val endTime: Long
)
