package com.jalberix.wialon.data.model

/**
 * A device location fix; altitude, speed and bearing are null when the source has none.
 */
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double? = null,
    val speed: Float? = null,
    val bearing: Float? = null
)
