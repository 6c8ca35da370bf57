/*
 * Map camera state: target coordinates, zoom level and bearing.
 */
package com.jalberix.wialon.data.model

data class MapCameraPositionData(
    val latitude: Double,
    val longitude: Double,
    val zoom: Float,
    val bearing: Float
)
