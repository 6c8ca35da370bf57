package com.jalberix.wialon.domain.entities.geofences

/**
 * Full description of one geofence. Points, type, flags, wParam, icon and measure are set after
 * construction.
 */
class GeoFenceDetails(
    val resourceId: Long,
    id: Long,
    val name: String,
    val color: Int?,
    val area: Double?,
    minZoom: Int?,
    maxZoom: Int?,
    val perimeter: Double?,
    var description: String,
    var groupsForThisGeofence: List<GeoFencesGroup>? = null
) {
    val geoFenceId: Long = id
    val minVisibleZoom: Int? = minZoom
    val maxVisibleZoom: Int? = maxZoom

    var points: List<GeoFencePoint> = emptyList()
    var type: Int? = null
    var flags: Int? = null
    var wParam: Long? = null
    var icon: String? = null
    var measure: Int = 0
}
