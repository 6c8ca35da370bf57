package com.jalberix.wialon.domain.entities.geofences

import app.usecase.Named

/**
 * Geofence of a resource with its bounds. isVisible is kept out of equals and hashCode, so an
 * entity used as a map key stays found when its visibility changes.
 */
data class GeoFenceDomainEntity(
    val id: Long,
    val resourceId: Long,
    override val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?
) : Named() {
    var isVisible: Boolean? = null
}
