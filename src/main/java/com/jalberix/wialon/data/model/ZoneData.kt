package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

/**
 * Geofences found at one point; zones hold only resource and geofence ids.
 */
class ZoneData(
    val latitude: Double,
    val longitude: Double,
    val zones: List<GeoFenceDetailsData>
)
