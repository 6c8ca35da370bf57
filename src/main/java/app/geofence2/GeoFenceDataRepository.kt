/*
 * Keeps geofences, geofence groups and their details in step between a remote service and local
 * storage, with session.timeZoneId as the key that decides whether the local copy is still valid.
 * Create, update, save and delete calls go to the remote first, then write the returned record
 * locally and publish GEOFENCES_UPDATED, so a remote failure leaves the cache and listeners
 * untouched. Reads are served from local storage while the saved sid matches, and otherwise
 * everything is reloaded from the remote. Point lookups are batched: positions collect in a shared
 * list, and one background job sends them together after a short delay, caching which zones lie
 * near each point for getAddressesAt.
 */
package app.geofence2

import app.event.EventPublisher
import app.event.EventType
import app.gateway.GeoFenceRepository
import app.geofence2.GeoFenceRepository as GeoFenceRemote
import app.gis.toAddresses
import app.gis.toDetails
import app.gis.toPointDataList
import app.monitoring.AppSettings
import app.mapper.toPositionDataList
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implements the gateway GeoFenceRepository; the same-named remote type is imported as
 * GeoFenceRemote to keep the two apart.
 */
internal class GeoFenceDataRepository(
    private val session: AppSettings,
    private val eventObservable: EventPublisher,
    private val geoFenceRemote: GeoFenceRemote,
    private val geoFenceLocal: GeoFenceStorage,
) : GeoFenceRepository {

    /**
     * Batched point lookups run here on the IO dispatcher, so callbacks passed to
     * getGeoFencesByPoint run off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Job for the batch that is currently collecting positions; while it is active, new calls only
     * append to positions.
     */
    private var pointJob: Job? = null
    /**
     * Positions waiting for the next batch; they are written inside the synchronized method and
     * drained under the same monitor.
     */
    private val positions = mutableListOf<Position>()
    /**
     * Serializes batch coroutines that drain positions, so two drains cannot copy and clear the
     * list at once.
     */
    private val mutex = Mutex()

    override fun createGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        // Sends the details to the remote's copyGeoFence under session.userId. color must be
        // non-null or !! throws, and it is masked with 0x80FFFFFF, which clears bits 24 to 30
        // while keeping the low 24 bits and the top bit. Missing zoom limits default to 1 and 19.
        val entity = geoFenceRemote.copyGeoFence(
            GeoFenceDetailsData(
                session.userId,
                geoFenceDetails.geoFenceId,
                geoFenceDetails.name,
                geoFenceDetails.color!! and 0x80FFFFFF.toInt(),
                area = null,
                minVisibleZoom = geoFenceDetails.minVisibleZoom ?: 1,
                maxVisibleZoom = geoFenceDetails.maxVisibleZoom ?: 19,
                perimeter = null,
            ).apply {
                description = geoFenceDetails.description
                points = geoFenceDetails.points.toPointDataList()
                type = geoFenceDetails.type
                flags = geoFenceDetails.flags
                wParam = geoFenceDetails.wParam
            },
            session.timeZoneId
        )
        geoFenceLocal.saveGeoFences(listOf(entity))
        eventObservable.publish(EventType.GEOFENCES_UPDATED)

        // The result is built from the remote's reply rather than from the input, so values
        // assigned by the remote show up in it.
        return entity.toDomainEntity(session.timeZoneId)
    }

    override fun getGeoFences(resourceId: Long?): List<GeoFenceDomainEntity> {
        // The cache is used only when the saved sid equals session.timeZoneId. Otherwise the cache
        // is pruned and refilled from the remote.
        val geoFences: List<GeoFenceDomainEntity> = if (geoFenceLocal.getSavedSid() == session.timeZoneId) {
            geoFenceLocal.getGeoFences().toDomainEntities(session.timeZoneId)
        } else {
            geoFenceLocal.prune()

            val pair = geoFenceRemote.getGeoFencesAndGroups(session.userId, session.timeZoneId)

            geoFenceLocal.saveAll(pair.first, pair.second)
            geoFenceLocal.saveSid(session.timeZoneId)
            pair.first.toDomainEntities(session.timeZoneId)
        }

        // A null resourceId returns every geofence; otherwise only those whose resourceId matches
        // are returned, which may be an empty list.
        return resourceId?.let {
            geoFences.filter { it.resourceId == resourceId }
        } ?: geoFences
    }

    override fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, forceRemote: Boolean): GeoFenceDetails {
        // forceRemote skips the local lookup; a local miss also falls back to the remote.
        val data = if (forceRemote) null else geoFenceLocal.getDetails(resourceId, geoFenceId)

        return if (data != null) {
            data.toDetails()
        } else {
            // The remote reply is saved before conversion, so the next non-forced call for the
            // same ids is served locally.
            geoFenceRemote.getGeoFenceDetails(resourceId, geoFenceId, session.timeZoneId).also {
                geoFenceLocal.saveDetails(it)
            }
                .toDetails()
        }
    }

    override fun createGeoFencesGroup(geoFencesGroup: GeoFencesGroup): GeoFencesGroup {
        // Creates the group under session.userId with id 0; a null geoFencesIds stays null rather
        // than becoming an empty list.
        val group = geoFenceRemote.createGroup(
            GeoFencesGroupData(
                geoFencesGroupId = 0L,
                resourceId = session.userId,
                name = geoFencesGroup.name,
                description = geoFencesGroup.description,
                geoFences = geoFencesGroup.geoFencesIds?.toMutableList(),
            ),
            session.timeZoneId
        )
        geoFenceLocal.saveGroups(listOf(group))
        eventObservable.publish(EventType.GEOFENCES_UPDATED)

        return group.toDomainGroup()
    }

    override fun getGeoFencesGroups(resourceId: Long?): List<GeoFencesGroup> {
        val groups: List<GeoFencesGroup> = if (geoFenceLocal.getSavedSid() == session.timeZoneId) {
            geoFenceLocal.getGroups().toDomainGroups()
        } else {
            // Unlike getGeoFences, this path clears only the details table before reloading.
            geoFenceLocal.clearDetails()

            val pair = geoFenceRemote.getGeoFencesAndGroups(session.userId, session.timeZoneId)
            geoFenceLocal.saveAll(pair.first, pair.second)
            geoFenceLocal.saveSid(session.timeZoneId)
            pair.second.toDomainGroups()
        }
        return resourceId?.let {
            groups.filter { it.resourceId == resourceId }
        } ?: groups
    }

    override fun updateGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        // Sends a record with id 0 under session.userId to the remote's createGeoFence, using the
        // same color mask and zoom defaults as createGeoFence.
        val geoFence = geoFenceRemote.createGeoFence(
            GeoFenceDetailsData(
                session.userId,
                0L,
                name = geoFenceDetails.name,
                color = geoFenceDetails.color!! and 0x80FFFFFF.toInt(),
                area = null,
                minVisibleZoom = geoFenceDetails.minVisibleZoom ?: 1,
                maxVisibleZoom = geoFenceDetails.maxVisibleZoom ?: 19,
                perimeter = null
            ).apply {
                description = geoFenceDetails.description
                points = geoFenceDetails.points.toPointDataList()
                type = geoFenceDetails.type
                wParam = geoFenceDetails.wParam
            },
            session.timeZoneId
        )

        // Here groups are synced before the local save, while saveGeoFence saves first; in both
        // cases syncGroups needs the remote reply so that -1 ids can take its geoFenceId.
        syncGroups(geoFenceDetails, geoFence)

        geoFenceLocal.saveGeoFences(listOf(geoFence))
        eventObservable.publish(EventType.GEOFENCES_UPDATED)

        return geoFence.toDomainEntity(session.timeZoneId)
    }

    override fun clearGeoFences() {
        // Only asks the remote to remove its layers for this sid; local storage is left as it is.
        geoFenceRemote.removeLayers(session.timeZoneId)
    }

    /**
     * Answers from local storage only, using the zone lists that getGeoFencesByPoint stored near
     * earlier points; it makes no remote call.
     */
    override fun getAddressesAt(position: Position): List<Address>? =
        geoFenceLocal.findDetailsNear(position.latitude, position.longitude).toAddresses()

    @Synchronized
    override fun getGeoFencesByPoint(
        position: Position,
        resZoneIds: List<String>,
        callback: (() -> Unit)?,
    ) {
        this.positions.add(position)
        // Each zone id becomes a key with an empty array. When a batch is already active, the
        // filter built here is not used, so a batch runs with the filter and callback of the call
        // that started it.
        val filter = JsonObject().apply {
            resZoneIds.forEach {
                add(it, JsonArray())
            }
        }
        // A call that arrives while pointJob is active only leaves its position in the list for
        // that batch.
        if (pointJob != null && pointJob!!.isActive) return
        pointJob = scope.launch {
            val batchJob = coroutineContext[Job]
            // The 500 ms wait lets nearby calls join the batch; for example, three calls 100 ms
            // apart produce one filterZones request with three positions.
            delay(500)
            // The request runs in a separate coroutine launched on scope, not as a child of
            // pointJob.
            scope.launch {
                // Copy and clear happen together under the instance monitor, so a position added
                // during the drain lands in either this batch or the next and is not lost.
                val items = mutex.withLock {
                    synchronized(this@GeoFenceDataRepository) {
                        val result = positions.toList()
                        positions.clear()
                        result
                    }
                }

                try {
                    // items[index] below relies on the remote returning one entry per position, in
                    // request order.
                    val zones = geoFenceRemote.filterZones(
                        session.timeZoneId,
                        filter,
                        items.toPositionDataList()
                    )
                    val remoteData = mutableMapOf<Long, MutableList<GeoFenceDetailsData>>()
                    // For example, with positions A and B: A has no zones, so A gets
                    // [placeholder]; B has cached zone X and uncached zone Y of resource 5, so B
                    // gets [X] and remoteData becomes {5: [Y]}.
                    zones.forEachIndexed { index, data ->
                        val list = mutableListOf<GeoFenceDetailsData>()
                        // A point inside no zone still gets a placeholder detail with ids 0, so
                        // storeNear records that the point was checked.
                        if (data.zones.isEmpty()) list.add(GeoFenceDetailsData(0L, 0L))
                        data.zones.forEach { geoFence ->
                            val zone = geoFenceLocal.getDetails(
                                geoFence.resourceId,
                                geoFence.geoFenceId
                            )
                            // Zones already cached locally are stored near the point at once;
                            // unknown ones are grouped by resourceId so they can be fetched in one
                            // details request per batch.
                            if (zone != null) {
                                list.add(zone)
                            } else {
                                // The list is copied, extended and put back, so each resource ends
                                // up holding the uncached zones found at every point of the batch.
                                val value = remoteData[geoFence.resourceId]?.toMutableList()
                                    ?: mutableListOf()
                                value.add(geoFence)
                                remoteData[geoFence.resourceId] = value
                            }
                        }
                        if (list.isNotEmpty()) {
                            geoFenceLocal.storeNear(
                                items[index].latitude,
                                items[index].longitude,
                                list
                            )
                        }
                    }
                    // Details are fetched only when something was missing, and they are saved so
                    // later lookups of those zones hit the cache.
                    if (remoteData.isNotEmpty()) {
                        geoFenceLocal.saveDetailsList(
                            geoFenceRemote.filterDetails(
                                remoteData,
                                session.timeZoneId
                            )
                        )
                    }

                } catch (ex: Exception) {
                    // Any failure is printed and swallowed; the event and callback below still
                    // run.
                    ex.printStackTrace()
                } finally {
                    // Cancelling makes this batch's job inactive so the next call can start a new batch.
                    // It runs even when the request fails.
                    batchJob?.cancel()
                }
                // Published after every batch, whether it failed or not; the callback then runs on
                // the IO dispatcher.
                eventObservable.publish(EventType.ZONE_UPDATE)
                callback?.invoke()
            }
        }
    }

    override fun saveGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        // Sends the record with its own resourceId and geoFenceId to the remote's updateGeoFence,
        // using the same color mask and zoom defaults.
        val entity = geoFenceRemote.updateGeoFence(
            GeoFenceDetailsData(
                geoFenceDetails.resourceId,
                geoFenceDetails.geoFenceId,
                geoFenceDetails.name,
                geoFenceDetails.color!! and 0x80FFFFFF.toInt(),
                area = null,
                minVisibleZoom = geoFenceDetails.minVisibleZoom ?: 1,
                maxVisibleZoom = geoFenceDetails.maxVisibleZoom ?: 19,
                perimeter = null
            ).apply {
                description = geoFenceDetails.description
                points = geoFenceDetails.points.toPointDataList()
                type = geoFenceDetails.type
                wParam = geoFenceDetails.wParam
            },
            session.timeZoneId
        )
        geoFenceLocal.saveGeoFences(listOf(entity))
        syncGroups(geoFenceDetails, entity)
        eventObservable.publish(EventType.GEOFENCES_UPDATED)

        return entity.toDomainEntity(session.timeZoneId)
    }

    override fun updateGeoFencesGroup(geoFencesGroup: GeoFencesGroup): GeoFencesGroup {
        // Unlike createGeoFencesGroup, the group keeps its own id and resourceId.
        val group = geoFenceRemote.updateGroup(
            GeoFencesGroupData(
                geoFencesGroup.geoFencesGroupId,
                geoFencesGroup.resourceId,
                geoFencesGroup.name,
                geoFencesGroup.description,
                geoFencesGroup.geoFencesIds?.toMutableList(),
            ),
            session.timeZoneId
        )
        geoFenceLocal.saveGroups(listOf(group))

        eventObservable.publish(EventType.GEOFENCES_UPDATED)

        return group.toDomainGroup()
    }

    override fun unlinkGeoFence(resourceId: Long, geoFenceId: Long) {
        geoFenceRemote.removeGeoFence(resourceId, geoFenceId, session.timeZoneId)
        geoFenceLocal.deleteGeoFence(geoFenceId, resourceId)
        eventObservable.publish(EventType.GEOFENCES_UPDATED)
    }

    override fun groupUnitsByGeoFence(
        unitPairs: List<Pair<AppUnit, UnitState>>,
        resZoneIds: List<String>,
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>> {
        // Same filter shape as in getGeoFencesByPoint: each zone id maps to an empty array.
        val filter = JsonObject().apply {
            resZoneIds.forEach {
                add(it, JsonArray())
            }
        }
        val positions = unitPairs.mapNotNull { it.first.position }
        // Units that share exact coordinates send one position; for example, units U1 and U2 at
        // (10.0, 20.0) and U3 at (11.0, 20.0) send two points.
        val unique = positions.distinctBy { position ->
            Pair(position.latitude, position.longitude)
        }
        // Results with no zones are dropped before matching.
        val zones = geoFenceRemote.filterZones(
            session.timeZoneId,
            filter,
            unique.toPositionDataList()
        ).filter { !it.zones.isNullOrEmpty() }

        val list = zones.flatMap { data ->
            data.zones.map { zone ->
                ZoneWithCoords(data.latitude, data.longitude, zone)
            }
        }
        // This may reload from the remote when the saved sid no longer matches.
        val currentGeo = getGeoFences(null)
        list.forEach {
            it.geoFenceDomainEntity = currentGeo.firstOrNull { geo ->
                geo.resourceId == it.zone.resourceId && geo.id == it.zone.geoFenceId
            }
        }

        // Units are matched to zones by exact equality of latitude and longitude, so the
        // coordinates the remote returns must equal the ones sent. Units without a position never
        // appear in the result.
        val pair = unitPairs.filter { it.first.position != null }
            .flatMap { unitPair ->
                list.filter { coord ->
                    coord.lat == unitPair.first.position?.latitude &&
                        coord.lon == unitPair.first.position?.longitude
                }.mapNotNull {
                    // Skips a reported zone that has no matching entry in currentGeo.
                    it.geoFenceDomainEntity?.let { geo -> Pair(geo, unitPair) }
                }
            }

        // Continuing the example, if (10.0, 20.0) lies in zone Z, the result maps Z to [U1, U2]. A
        // unit inside two zones is listed under both, and units in no zone are absent.
        val result = pair.groupBy { it.first }.mapValues {
            it.value.map { it.second }
        }

        return result
    }

    private fun syncGroups(geoFenceDetails: GeoFenceDetails, entity: GeoFenceData) {
        // Does nothing when the geofence lists no groups or an empty list.
        geoFenceDetails.groupsForThisGeofence?.takeIf { it.isNotEmpty() }?.let {
            val groupList = mutableListOf<GeoFencesGroupData>()
            it.forEach {
                groupList.add(
                    GeoFencesGroupData(
                        geoFencesGroupId = it.geoFencesGroupId,
                        resourceId = it.resourceId,
                        name = it.name,
                        description = it.description,
                        // -1 stands for the geofence that has just been saved
                        geoFences = it.geoFencesIds?.map { id ->
                            if (id == -1L) {
                                entity.geoFenceId
                            } else {
                                id
                            }
                        }?.toMutableList(),
                    )
                )
            }

            // The remote update goes first, then the same rewritten groups are saved locally.
            geoFenceRemote.updateGroups(
                groupList,
                entity.geoFenceId,
                session.timeZoneId
            )

            geoFenceLocal.saveGroupList(groupList)
        }
    }

    override fun clearCache() {
        // Asks the remote to build the zones layer from the session's user, visible geofence map
        // and page count; local storage is not touched.
        geoFenceRemote.createZonesLayer(
            session.userId,
            session.visibleGeoFencesMap,
            session.pageCount,
            session.timeZoneId
        )
    }

    /**
     * Goes through getGeoFencesGroups, so it may trigger a full reload; it returns null when no
     * group in that resource has the id.
     */
    override fun getGeoFencesGroup(resourceId: Long, groupId: Long): GeoFencesGroup? =
        getGeoFencesGroups(resourceId).firstOrNull { it.geoFencesGroupId == groupId }

    /**
     * Like unlinkGeoFence, this removes remotely before locally; a remote failure skips the local
     * delete and the event.
     */
    override fun deleteGeoFencesGroup(resourceId: Long, groupId: Long) {
        geoFenceRemote.removeGroup(resourceId, groupId, session.timeZoneId)
        geoFenceLocal.deleteGroup(groupId, resourceId)
        eventObservable.publish(EventType.GEOFENCES_UPDATED)
    }
}
