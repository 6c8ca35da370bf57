/*
 * Covers geofence creation, update and saving, geofence groups, point lookups, and grouping units
 * under geofences. createGeoFence, updateGeoFence and saveGeoFence each take GeoFenceDetails and
 * return a GeoFenceDomainEntity. The group methods take and return GeoFencesGroup.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

interface GeoFenceRepository {
    fun createGeoFence(data: GeoFenceDetails): GeoFenceDomainEntity
    /**
     * groupId here and userId in getGeoFencesGroups default to null, so both can be called without
     * arguments.
     */
    fun getGeoFences(groupId: Long? = null): List<GeoFenceDomainEntity>
    fun getGeoFenceDetails(first: Long, second: Long, third: Boolean): GeoFenceDetails
    fun createGeoFencesGroup(group: GeoFencesGroup): GeoFencesGroup
    fun getGeoFencesGroups(userId: Long? = null): List<GeoFencesGroup>
    fun updateGeoFence(data: GeoFenceDetails): GeoFenceDomainEntity
    fun clearGeoFences()
    fun getAddressesAt(loc: Position): List<Address>?
    fun getGeoFencesByPoint(loc: Position, tags: List<String>, onDone: (() -> Unit)? = null)
    fun saveGeoFence(def: GeoFenceDetails): GeoFenceDomainEntity
    fun updateGeoFencesGroup(group: GeoFencesGroup): GeoFencesGroup
    fun unlinkGeoFence(first: Long, second: Long)
    /**
     * Takes unit and state pairs plus tags, and returns the same pair type keyed by geofence
     * entity.
     */
    fun groupUnitsByGeoFence(units: List<Pair<AppUnit, UnitState>>, tags: List<String>): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>
    fun clearCache()
    /**
     * May return null. This method and deleteGeoFencesGroup both take an id and a position.
     */
    fun getGeoFencesGroup(id: Long, position: Long): GeoFencesGroup?
    fun deleteGeoFencesGroup(id: Long, position: Long)
}
