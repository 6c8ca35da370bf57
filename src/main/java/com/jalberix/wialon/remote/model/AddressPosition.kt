package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * One coordinate of a geocoding request, written by Gson as {"lat":..,"lon":..}.
 */
data class AddressPosition(
    @SerializedName("lat")
    val latitude: Double,
    @SerializedName("lon")
    val longitude: Double
)
