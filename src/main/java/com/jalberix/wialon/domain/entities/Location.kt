package com.jalberix.wialon.domain.entities

/**
 * Device location. altitude, speed and bearing are filled after construction when known.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
) {
    var altitude: Double? = null
    var speed: Float? = null
    var bearing: Float? = null
}
