package app.model

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

/**
 * A geofence whose visibility is not known yet counts as not visible.
 */
fun GeoFenceDomainEntity.toGeoFenceItem(): GeoFenceItem = GeoFenceItem(
    id = id,
    resourceId = resourceId,
    name = name,
    icon = icon,
    description = description,
    type = type,
    minX = minX,
    minY = minY,
    maxX = maxX,
    maxY = maxY,
    centerX = centerX,
    centerY = centerY
).also { it.isVisible = isVisible ?: false }

object GeoFenceMapper {

    fun toGeoFenceItem(geoFence: GeoFenceDomainEntity): GeoFenceItem = geoFence.toGeoFenceItem()

    fun mapToGroupItems(geoFences: List<GeoFenceDomainEntity>): List<GeoFenceItem> =
        geoFences.map { it.toGeoFenceItem() }

    /**
     * The domain entity equal to the item, for looking the item up in maps keyed by the domain
     * entity; visibility takes no part in that equality.
     */
    fun toKey(item: GeoFenceItem): GeoFenceDomainEntity = GeoFenceDomainEntity(
        id = item.id,
        resourceId = item.resourceId,
        name = item.name,
        icon = item.icon,
        description = item.description,
        type = item.type,
        minX = item.minX,
        minY = item.minY,
        maxX = item.maxX,
        maxY = item.maxY,
        centerX = item.centerX,
        centerY = item.centerY
    )
}
