/*
 * Converts geofence and group data records into domain entities field by field, and maps lists
 * element by element in input order.
 */
package app.geofence2

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import ui.AppConfig

// Data -> Domain
fun GeoFenceData.toDomainEntity(sid: String): GeoFenceDomainEntity {
    return GeoFenceDomainEntity(
        id = this.geoFenceId,
        resourceId = this.resourceId,
        name = this.name,
        icon = this.icon?.let { icon -> "${AppConfig.baseUrl}$icon?sid=$sid" },
        description = this.description,
        type = this.type,
        minX = this.minX,
        minY = this.minY,
        maxX = this.maxX,
        maxY = this.maxY,
        centerX = this.centerX,
        centerY = this.centerY
    )
}

/**
 * The same sid goes into every element's icon URL.
 */
fun List<GeoFenceData>.toDomainEntities(sid: String): List<GeoFenceDomainEntity> {
    return this.map { entity ->
        entity.toDomainEntity(sid)
    }
}

// Data -> Domain
fun GeoFencesGroupData.toDomainGroup(): GeoFencesGroup {
    // The group's geoFences list is passed on unchanged as geoFencesIds.
    return GeoFencesGroup(
        geoFencesGroupId = this.geoFencesGroupId,
        resourceId = this.resourceId,
        name = this.name,
        description = this.description,
        geoFencesIds = this.geoFences
    )
}

fun List<GeoFencesGroupData>.toDomainGroups(): List<GeoFencesGroup> {
    return this.map { it.toDomainGroup() }
}
