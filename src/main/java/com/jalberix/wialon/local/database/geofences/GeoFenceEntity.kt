/*
 * Plain data holder for one geofence summary with its min, max and centre coordinates.
 */
package com.jalberix.wialon.local.database.geofences

data class GeoFenceEntity(
    val resourceId: Long,
    val geofenceId: Long,
    val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?,
    val hasDetails: Boolean
) {
    /**
     * As a body property, id is left out of equals, hashCode and copy.
     */
    var id: Long = 0
}
