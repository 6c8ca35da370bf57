/*
 * Declares the local cache for geofences, groups, per-geofence details and the last session id. It
 * also covers lookups of details stored under a coordinate pair.
 */
package app.geofence2

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

interface GeoFenceStorage {

    fun saveGeoFences(list: List<GeoFenceData>)
    fun saveGroups(list: List<GeoFencesGroupData>)
    fun getGeoFences(): List<GeoFenceData>
    fun getGroups(): List<GeoFencesGroupData>
    fun clearDetails()
    fun saveSid(sid: String)
    /**
     * deleteGroup and deleteGeoFence take the item id before the resource id, while getDetails
     * takes the resource id first. Swapped arguments still compile because both are Long.
     */
    fun deleteGroup(groupId: Long, resourceId: Long)
    fun saveAll(zones: List<GeoFenceData>, groups: List<GeoFencesGroupData>)
    fun clearAll()
    /**
     * storeNear and findDetailsNear work as a pair: details saved under a latitude and longitude
     * are read back by coordinates.
     */
    fun storeNear(lat: Double, lon: Double, zones: List<GeoFenceDetailsData>)
    fun findDetailsNear(lat: Double, lon: Double): List<GeoFenceDetailsData>
    fun saveDetails(entity: GeoFenceDetailsData)
    fun getDetails(resourceId: Long, geoFenceId: Long): GeoFenceDetailsData?
    fun getSavedSid(): String?
    fun prune()
    fun deleteGeoFence(geoFenceId: Long, resourceId: Long)
    fun saveDetailsList(list: List<GeoFenceDetailsData>)
    fun saveGroupList(list: List<GeoFencesGroupData>)
}
