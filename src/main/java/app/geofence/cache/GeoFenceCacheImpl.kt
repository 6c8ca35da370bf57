/*
 * Stores geofences, groups and their details through GeoFenceDao, converting between data and
 * entity models with the mapping extensions on each read and write. Two pieces of state live only
 * in memory: the session id string and an LRU cache of details lists keyed by exact coordinates.
 * prune empties the fence and group tables, the memory cache and the id; clearAll runs prune and
 * then also empties the details table.
 */
package app.geofence.cache

import android.util.LruCache
import app.geofence2.GeoFenceStorage
import app.geofence3.GeoFenceDao
import app.geofence3.toGeoFenceDataList
import app.geofence3.toGeoFenceDetailsData
import app.geofence3.toGeoFenceDetailsEntities
import app.geofence3.toGeoFenceDetailsEntity
import app.geofence3.toGeoFenceEntityList
import app.geofence3.toGeoFencesGroupDataList
import app.geofence3.toGeoFencesGroupEntityList
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData

class GeoFenceCacheImpl(private val geoFenceDao: GeoFenceDao) : GeoFenceStorage {
    private var savedSid = ""
    /**
     * LruCache counts each entry as size one here, so it holds up to 1024 coordinate pairs; keys
     * match only identical doubles, so 52.1 and 52.1000001 are different entries.
     */
    private val zonesCache = LruCache<Pair<Double, Double>, List<GeoFenceDetailsData>>(1024)

    /**
     * Replaces any list already stored for the same pair and may evict the least recently used
     * entry.
     */
    override fun storeNear(lat: Double, lon: Double, zones: List<GeoFenceDetailsData>) {
        zonesCache.put(lat to lon, zones)
    }

    override fun clearAll() {
        prune()
        geoFenceDao.clearGeoFenceDetails()
    }

    override fun clearDetails() {
        geoFenceDao.clearGeoFenceDetails()
    }

    /**
     * The fence id comes first here, while getDetails takes the resource id first.
     */
    override fun deleteGeoFence(geoFenceId: Long, resourceId: Long) {
        geoFenceDao.deleteGeoFence(geoFenceId, resourceId)
    }

    override fun getGeoFences(): List<GeoFenceData> {
        return geoFenceDao.getGeoFences().toGeoFenceDataList()
    }

    override fun getDetails(resourceId: Long, geoFenceId: Long): GeoFenceDetailsData? {
        return geoFenceDao.getGeoFenceDetails(resourceId, geoFenceId)?.toGeoFenceDetailsData()
    }

    override fun saveDetailsList(zoneDetails: List<GeoFenceDetailsData>) {
        geoFenceDao.insertGeoFenceDetailsList(zoneDetails.toGeoFenceDetailsEntities())
    }

    /**
     * Returns the last string passed to saveSid, or "" after prune.
     */
    override fun getSavedSid(): String = savedSid

    override fun findDetailsNear(lat: Double, lon: Double): List<GeoFenceDetailsData> {
        val zones = zonesCache[lat to lon]
        // A missing name on the first entry is replaced by an empty one
        if (zones != null && zones.isNotEmpty() && zones[0].name == null) {
            // Changes the cached object itself, so the stored list keeps the empty name for later
            // lookups.
            zones[0].name = ""
        }
        // A cache miss and a stored empty list both return an empty list.
        return zones ?: emptyList()
    }

    /**
     * Fences are inserted before groups, in two separate DAO calls.
     */
    override fun saveAll(zoneList: List<GeoFenceData>, groupList: List<GeoFencesGroupData>) {
        geoFenceDao.insertGeoFences(zoneList.toGeoFenceEntityList())
        geoFenceDao.insertGeoFenceGroups(groupList.toGeoFencesGroupEntityList())
    }

    override fun saveSid(sid: String) {
        savedSid = sid
    }

    override fun saveGroupList(zoneGroups: List<GeoFencesGroupData>) {
        geoFenceDao.insertGeoFenceGroups(zoneGroups.toGeoFencesGroupEntityList())
    }

    /**
     * Runs the same insert as saveGroupList.
     */
    override fun saveGroups(groups: List<GeoFencesGroupData>) {
        geoFenceDao.insertGeoFenceGroups(groups.toGeoFencesGroupEntityList())
    }

    override fun saveDetails(zoneDetails: GeoFenceDetailsData) {
        geoFenceDao.insertGeoFenceDetails(zoneDetails.toGeoFenceDetailsEntity())
    }

    /**
     * The details table survives this; clearAll also clears it.
     */
    override fun prune() {
        geoFenceDao.clearGeoFences()
        geoFenceDao.clearGeoFenceGroups()
        zonesCache.evictAll()
        saveSid("")
    }

    override fun saveGeoFences(geoFences: List<GeoFenceData>) {
        geoFenceDao.insertGeoFences(geoFences.toGeoFenceEntityList())
    }

    override fun getGroups(): List<GeoFencesGroupData> {
        return geoFenceDao.getGeoFenceGroups().toGeoFencesGroupDataList()
    }

    override fun deleteGroup(groupId: Long, resourceId: Long) {
        geoFenceDao.deleteGeoFenceGroup(groupId, resourceId)
    }
}
