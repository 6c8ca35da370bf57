/*
 * Stores a map camera's latitude, longitude, zoom and bearing as one value.
 */
package com.jalberix.wialon.domain.entities

data class MapCameraPositionDomain(
    val latitude: Double,
    val longitude: Double,
    val zoom: Float,
    val bearing: Float
)
