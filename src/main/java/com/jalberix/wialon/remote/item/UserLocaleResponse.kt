/*
 * Gson model for the user's date-time format "fd" and first weekday "wd".
 */
package com.jalberix.wialon.remote.item

import com.google.gson.annotations.SerializedName

class UserLocaleResponse(
    @SerializedName("fd") val dateTimeFormate: String,
    @SerializedName("wd") val firstWeekDay: Int
)
