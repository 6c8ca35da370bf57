package com.jalberix.wialon.data.repository.gis

/**
 * Point of a geofence shape: x is the longitude, y the latitude, radius in meters.
 */
data class GeoFencePointData(
    val x: Double,
    val y: Double,
    val radius: Long
)
