/*
 * Groups geofence ids under one resource; resourceId and the nullable id list can be reassigned.
 */
package com.jalberix.wialon.data.repository.geofence

class GeoFencesGroupData(
    val geoFencesGroupId: Long,
    var resourceId: Long,
    val name: String,
    val description: String?,
    var geoFences: MutableList<Long>?
)
