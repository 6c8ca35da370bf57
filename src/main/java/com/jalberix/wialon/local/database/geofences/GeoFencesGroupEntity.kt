/*
 * Plain data holder for a named group that lists geofence ids, with a resource id.
 */
package com.jalberix.wialon.local.database.geofences

data class GeoFencesGroupEntity(
    val geoFencesGroupId: Long,
    var resourceId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>
) {
    var id: Long = 0
}
