/*
 * Plain data holder for one geofence's details; its id is declared in the body, so it stays out of
 * equals and copy.
 */
package com.jalberix.wialon.local.database.geofences

data class GeoFenceDetailsEntity(
    val resourceId: Long,
    val geofenceId: Long,
    val name: String,
    var color: Int?,
    var area: Double?,
    var minVisibleZoom: Int?,
    var maxVisibleZoom: Int?,
    var perimeter: Double?
) {
    var id: Long = 0
}
