package app.geofence2

import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

interface GeoFenceRepository {
    fun mapToGeoFenceData(entity: GeoFenceDetailsData, sid: String): GeoFenceData
    fun mapToGeoFence(entity: GeoFenceDetailsData, sid: String): GeoFenceData
    fun mapToGeoFenceEntity(entity: GeoFenceDetailsData, sid: String): GeoFenceData
    /**
     * The pair holds geofences first and groups second.
     */
    fun getGeoFencesAndGroups(
        resourceId: Long,
        sid: String
    ): Pair<List<GeoFenceData>, List<GeoFencesGroupData>>
    fun insertGroups(groups: List<GeoFencesGroupData>, resourceId: Long, sid: String)
    fun getGeoFenceDetails(groupId: Long, id: Long, sid: String): GeoFenceDetailsData
    fun clearCache(sid: String)
    fun mapGroup(data: GeoFencesGroupData, sid: String): GeoFencesGroupData
    fun updateGroup(data: GeoFencesGroupData, sid: String): GeoFencesGroupData
    fun removeGeoFenceFromGroup(groupId: Long, id: Long, sid: String)
    fun removeGeoFence(groupId: Long, id: Long, sid: String)
    /**
     * The map goes from a Long key to a list of Long ids and must be a HashMap, not any Map.
     */
    fun saveGroupIds(resourceId: Long, json: HashMap<Long, List<Long>>, userId: Int, sid: String)
    fun filterDetails(items: Map<Long, List<GeoFenceDetailsData>>, sid: String): List<GeoFenceDetailsData>
    fun filterZones(sid: String, gson: JsonObject, data: List<PositionData>): List<ZoneData>
}
