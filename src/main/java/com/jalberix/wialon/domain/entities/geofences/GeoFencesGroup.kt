package com.jalberix.wialon.domain.entities.geofences

import app.usecase.Named

/**
 * Group of geofences of a resource. geoFences holds the entities attached after loading;
 * geoFencesIds may be null, which differs from empty.
 */
data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    val resourceId: Long,
    override val name: String,
    var description: String?,
    val geoFencesIds: List<Long>?
) : Named() {
    var isVisible: Boolean? = null
    val geoFences: MutableList<GeoFenceDomainEntity> = mutableListOf()
}
