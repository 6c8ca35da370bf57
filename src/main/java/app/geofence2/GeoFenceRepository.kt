/*
 * Declares the remote geofence and group operations. Every call takes a session id. Create, copy
 * and update take a details record and return a geofence record.
 */
package app.geofence2

import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

interface GeoFenceRepository {
    fun copyGeoFence(entity: GeoFenceDetailsData, sid: String): GeoFenceData
    fun createGeoFence(entity: GeoFenceDetailsData, sid: String): GeoFenceData
    fun updateGeoFence(entity: GeoFenceDetailsData, sid: String): GeoFenceData
    /**
     * In the returned pair, the first list holds the resource's geofences and the second its
     * groups.
     */
    fun getGeoFencesAndGroups(
        resourceId: Long,
        sid: String
    ): Pair<List<GeoFenceData>, List<GeoFencesGroupData>>
    fun updateGroups(groups: List<GeoFencesGroupData>, geoFenceId: Long, sid: String)
    fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, sid: String): GeoFenceDetailsData
    fun removeLayers(sid: String)
    fun createGroup(data: GeoFencesGroupData, sid: String): GeoFencesGroupData
    fun updateGroup(data: GeoFencesGroupData, sid: String): GeoFencesGroupData
    /**
     * Removal takes the resource id first and the item id second, which is the reverse of the
     * delete methods in GeoFenceStorage.
     */
    fun removeGroup(resourceId: Long, groupId: Long, sid: String)
    fun removeGeoFence(resourceId: Long, geoFenceId: Long, sid: String)
    /**
     * zones maps a Long key to a list of Long ids, and flags is a plain Int.
     */
    fun createZonesLayer(userId: Long, zones: HashMap<Long, List<Long>>, flags: Int, sid: String)
    /**
     * Takes details grouped under a Long key and returns a single flat list.
     */
    fun filterDetails(zonesByResource: Map<Long, List<GeoFenceDetailsData>>, sid: String): List<GeoFenceDetailsData>
    /**
     * zoneIds comes in as a raw Gson JsonObject, not as a typed map.
     */
    fun filterZones(sid: String, zoneIds: JsonObject, positions: List<PositionData>): List<ZoneData>
}
