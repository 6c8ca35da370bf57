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
    private var searchFilter = ""
    /**
     * Holds at most 1024 lists, counted one per entry. Lookups need exact Double equality of both
     * coordinates.
     */
    private val zonesCache = LruCache<Pair<Double, Double>, List<GeoFenceDetailsData>>(1024)

    /**
     * Replaces any list already stored for the same pair.
     */
    override fun storeNear(sid2: Double, userId: Double, zones: List<GeoFenceDetailsData>) {
        zonesCache.put(sid2 to userId, zones)
    }

    /**
     * Clears zones, groups, the in-memory cache, the filter and the details table.
     */
    override fun reload() {
        prune()
        geoFenceDao.clearGeoFenceDetails()
    }

    /**
     * Only the details table is cleared. Zones, groups, cached lists and the filter stay.
     */
    override fun clearAll() {
        geoFenceDao.clearGeoFenceDetails()
    }

    override fun deleteRange(truncatedAt: Long, at: Long) {
        geoFenceDao.deleteGeoFence(truncatedAt, at)
    }

    override fun getGeoFences(): List<GeoFenceData> {
        return geoFenceDao.getGeoFences().toGeoFenceDataList()
    }

    override fun getDetails(truncatedAt: Long, at: Long): GeoFenceDetailsData? {
        return geoFenceDao.getGeoFenceDetails(truncatedAt, at)?.toGeoFenceDetailsData()
    }

    override fun saveDetailsList(zoneDetails: List<GeoFenceDetailsData>) {
        geoFenceDao.insertGeoFenceDetailsList(zoneDetails.toGeoFenceDetailsEntities())
    }

    /**
     * Returns the last string passed to removeBySid, or "" after prune.
     */
    override fun getLastSyncTime(): String = searchFilter

    override fun findDetailsNear(first: Double, second: Double): List<GeoFenceDetailsData> {
        val zones = zonesCache[first to second]
        // A missing name on the first entry is replaced by an empty one
        if (zones != null && zones.isNotEmpty() && zones[0].name == null) {
            zones[0].name = ""
        }
        return zones ?: emptyList()
    }

    /**
     * Zones are inserted before groups.
     */
    override fun saveAll(zoneList: List<GeoFenceData>, groupList: List<GeoFencesGroupData>) {
        geoFenceDao.insertGeoFences(zoneList.toGeoFenceEntityList())
        geoFenceDao.insertGeoFenceGroups(groupList.toGeoFencesGroupEntityList())
    }

    /**
     * Only records the string; nothing is deleted.
     */
    override fun removeBySid(sid: String) {
        searchFilter = sid
    }

    override fun saveGroupList(zoneGroups: List<GeoFencesGroupData>) {
        geoFenceDao.insertGeoFenceGroups(zoneGroups.toGeoFencesGroupEntityList())
    }

    override fun saveGroups(groups: List<GeoFencesGroupData>) {
        geoFenceDao.insertGeoFenceGroups(groups.toGeoFencesGroupEntityList())
    }

    override fun saveDetails(zoneDetails: GeoFenceDetailsData) {
        geoFenceDao.insertGeoFenceDetails(zoneDetails.toGeoFenceDetailsEntity())
    }

    /**
     * The details table survives this; reload also clears it.
     */
    override fun prune() {
        geoFenceDao.clearGeoFences()
        geoFenceDao.clearGeoFenceGroups()
        zonesCache.evictAll()
        removeBySid("")
    }

    override fun saveGeoFences(geoFences: List<GeoFenceData>) {
        geoFenceDao.insertGeoFences(geoFences.toGeoFenceEntityList())
    }

    override fun getGroups(): List<GeoFencesGroupData> {
        return geoFenceDao.getGeoFenceGroups().toGeoFencesGroupDataList()
    }

    override fun removeItem(truncatedAt: Long, at: Long) {
        geoFenceDao.deleteGeoFenceGroup(truncatedAt, at)
    }
}
