/*
 * Declares storage operations for geofences, geofence groups and geofence details: bulk clears,
 * full-list reads, list inserts, a single details lookup and deletes by id pair. Subclasses supply
 * every body.
 */
package app.geofence3

import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity

/**
 * Single-item lookups and deletes need both the geofence or group id and the resource id.
 */
abstract class GeoFenceDao {

    abstract fun clearGeoFences()

    abstract fun clearGeoFenceGroups()

    abstract fun clearGeoFenceDetails()

    /**
     * The nullable result lets callers handle a missing details entry. The resource id comes first
     * here, while both delete methods take it second.
     */
    abstract fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long): GeoFenceDetailsEntity?

    abstract fun getGeoFences(): List<GeoFenceEntity>

    abstract fun getGeoFenceGroups(): List<GeoFencesGroupEntity>

    /**
     * Groups are stored through their own insert, so geofences and groups are written separately.
     */
    abstract fun insertGeoFences(geoFences: List<GeoFenceEntity>)

    abstract fun insertGeoFenceGroups(groups: List<GeoFencesGroupEntity>)

    abstract fun deleteGeoFence(geoFenceId: Long, resourceId: Long)

    abstract fun deleteGeoFenceGroup(groupId: Long, resourceId: Long)

    abstract fun insertGeoFenceDetails(details: GeoFenceDetailsEntity)

    abstract fun insertGeoFenceDetailsList(details: List<GeoFenceDetailsEntity>)
}
