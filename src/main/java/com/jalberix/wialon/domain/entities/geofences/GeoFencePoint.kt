package com.jalberix.wialon.domain.entities.geofences

/**
 * Point of a geofence shape: x is the longitude, y the latitude, radius in meters.
 */
data class GeoFencePoint(
    val x: Double,
    val y: Double,
    val radius: Long
)
