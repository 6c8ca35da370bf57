/*
 * Serves units, groups, resources, sensors, unit states and position tracks by combining the
 * remote API (itemRemote), the local unit cache (itemLocal) and session settings (sessionLocal).
 * Most reads come from the cache and are mapped to AppUnit together with session settings and the
 * drivers bound to each unit. Sync methods (setShowUnits, refreshUnit, removeUnit,
 * getUnitParameterDetails) fetch from the remote side, write into the cache and in some cases
 * publish events. loadingUnitIds and pendingUpdateUnitIds are shared between the caller's thread
 * and the batch coroutine launched by refreshUnit. positions holds the last track fetched by
 * getUnitPositions, so getUnitPosition only returns something after that call.
 */
package app.sync2

import app.access.VideoAccessPolicy
import app.event.EventPublisher
import app.event.EventType
import app.monitoring.AppSettings
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.toDomainModels
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SensorState
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.mapper.toUnitStateData as toUnitState
import app.access2.ObjectType
import app.gateway.UnitRepository
import action.toUnitStreamsSettingsData
import ui.AppConfig
import java.util.HashMap
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State here is touched both from callers and from the coroutine on Dispatchers.Default, which is
 * why the id sets are concurrent collections.
 */
class UnitItemRepository(
    private val itemRemote: WialonApi,
    private val itemLocal: UnitCache,
    private val sessionLocal: AppSettings,
    private val eventObservable: EventPublisher,
) : BaseRepository(), UnitRepository {

    /**
     * Last tag value returned by fetchSid; it is written nowhere else.
     */
    private var sid: String = ""
    /**
     * Ids being loaded by removeUnit or a refreshUnit batch; refreshUnit does not queue them and
     * removeUnit returns early for them.
     */
    private val loadingUnitIds = ConcurrentSkipListSet<Long>()
    /**
     * The batch job launched by refreshUnit; a new one is launched only when this is null or no
     * longer active.
     */
    private var updateJob: Job? = null
    /**
     * Track from the last fetchPositions call; it is replaced as a whole, never appended to.
     */
    private var positions = listOf<Position>()
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Ids waiting for the next refreshUnit batch.
     */
    private val pendingUpdateUnitIds = ConcurrentSkipListSet<Long>()

    /**
     * Drivers are matched by boundUnitId. When the session has no drivers, every unit gets an
     * empty driver list. The filter runs once per unit, so the cost is units times drivers.
     */
    override fun getUnits(): List<AppUnit> {
        return withTry {
            val units = itemLocal.getUnits()
            val driverList = sessionLocal.getDrivers()?.toDomainModels()
            units.map { unit ->
                val unitDrivers = driverList.orEmpty().filter { it.boundUnitId == unit.id }
                unit.toAppUnit(
                    sessionLocal.timeZoneId,
                    sessionLocal.measureUnit,
                    sessionLocal.currentUnitSnapshot,
                    sessionLocal.isRegistered,
                    sessionLocal.isDriverEnabled,
                    unitDrivers
                )
            }
        }
    }

    /**
     * Asks the remote side on every call; nothing is cached.
     */
    override fun getUnitCount(): Int {
        return itemRemote.getCount(sessionLocal.accountId, sessionLocal.timeZoneId)
    }

    /**
     * Counts as synced when the session holds at least one selected unit id for the current mode
     * (isBeta) and sync kind.
     */
    override fun isUnitsSynced(isFullSync: Boolean): Boolean {
        return sessionLocal.getUnitIds(sessionLocal.isBeta, isFullSync).isNotEmpty()
    }

    /**
     * Read from the remote side on each call, not from the cache.
     */
    override fun getGroups(): List<Group> {
        return withTry {
            itemRemote.getGroups(sessionLocal.timeZoneId).toGroups(
                sessionLocal.timeZoneId
            )
        }
    }

    /**
     * When the session already has resource ids, only ids are used to build Resource objects, with
     * no remote call. Otherwise resources are fetched and their ids are stored as strings through
     * setLanguageCodes.
     */
    override fun getResources(): List<Resource> {
        return withTry {
            sessionLocal.getResourceIds()?.let { ids ->
                ids.map { Resource(it.toLong()) }
            } ?: run {
                val resources = itemRemote.getResources(
                    sessionLocal.timeZoneId
                )
                sessionLocal.setLanguageCodes(resources.map { it.id.toString() })
                resources.toResources()
            }
        }
    }

    /**
     * Unlike its neighbours, this call is not wrapped in withTry.
     */
    override fun getSensors(): List<Sensor> {
        return itemRemote.getSensorsForUnit(
            sessionLocal.accountId,
            sessionLocal.timeZoneId
        ).toSensors()
    }

    override fun selectUnit(unitId: Long?) {
        sessionLocal.setFilterUnitId(unitId)
    }

    /**
     * Works out which units to add and remove by comparing the selected ids with the cached units.
     * Example: selected [1,2,3] and cached [2,4] give missingUnits [1,3] and deletedUnits [4].
     */
    override fun setShowUnits(isFullSync: Boolean) {
        withTry {
            val isMobile = sessionLocal.isBeta
            val baseUnits = getUnits()
            val selectedIds = sessionLocal.getUnitIds(isMobile, isFullSync)
            val addUnitIds = mutableListOf<Long>()
            val removeUnitIds = mutableListOf<Long>()
            val filteredUnitIds = baseUnits.map { it.id }
            var missingUnits = selectedIds.minus(filteredUnitIds.toSet()).toMutableList()
            val deletedUnits = filteredUnitIds.minus(selectedIds.toSet()).toMutableList()
            val currentGroupIds = itemLocal.getGroupIds()
            val unitIdsFiltered = sessionLocal.getUnitIdsFiltered(isMobile)

            // Cleared so that ids held by earlier refreshUnit or removeUnit calls can be queued
            // again after this resync.
            loadingUnitIds.clear()

            if (!isFullSync) {
                // Units of the selected groups are treated as already requested
                val groups = itemRemote.getGroups(sessionLocal.timeZoneId)
                // Passing through a set drops duplicates and does not keep the order of
                // missingUnits.
                val filteredIds = missingUnits.toMutableSet()
                unitIdsFiltered.forEach { groupId ->
                    val groupUnitIds =
                        groups.find { it.id == groupId }?.unitIds.orEmpty()
                    filteredIds.addAll(groupUnitIds)
                }
                missingUnits = filteredIds.toList().toMutableList()
                // Example: if filtered group 7 holds units [4,5], missingUnits becomes {1,3,4,5}
                // and deletedUnits [4] becomes empty, so units of selected groups are never
                // removed.
                deletedUnits.removeAll(missingUnits)
            }

            // With sync enabled, every selected id is requested, nothing is removed, and sound is
            // switched on.
            if (sessionLocal.isSyncEnabled) {
                addUnitIds.addAll(selectedIds)
                sessionLocal.setSoundEnabled(true)
            } else {
                addUnitIds.addAll(missingUnits)
                removeUnitIds.addAll(deletedUnits)
            }

            // Partial sync passes the filtered group ids. Full sync instead passes the group ids
            // already in the cache.
            val items = itemRemote.loadItemsBulk(
                unitsId = addUnitIds,
                userId = removeUnitIds,
                groupIds = if (!isFullSync) unitIdsFiltered else null,
                groupForIds = if (isFullSync) currentGroupIds else null,
                sessionId = sessionLocal.timeZoneId,
                muted = sessionLocal.isMuted
            )
            // A response without unit entries becomes an empty list, so the save below still runs,
            // with only removals.
            val units =
                (if (items.containsKey(ObjectType.AVL_UNIT)) items[ObjectType.AVL_UNIT]!! else mutableListOf<UnitData>()) as MutableList<UnitData>
            itemLocal.saveUnitsForIds(units, removeUnitIds)

            val groups =
                (if (items.containsKey(ObjectType.AVL_UNIT_GROUP)) items[ObjectType.AVL_UNIT_GROUP]!! else mutableListOf<GroupData>()) as MutableList<GroupData>
            // Partial sync passes an empty id list as the second argument, while full sync passes
            // the cached group ids.
            itemLocal.saveGroups(groups, if (!isFullSync) listOf() else currentGroupIds)
            // Bindings map each group id to its unit ids. They are written only when groups came
            // back, so an empty response keeps the previous bindings.
            if (groups.isNotEmpty()) {
                val groupBindings = HashMap<Long, List<Long>?>()
                groups.forEach { group ->
                    groupBindings[group.id] = group.unitIds
                }
                sessionLocal.setGroupBindings(groupBindings, isMobile)
            }
            // Published after all cache writes so that listeners read the updated data. It is not
            // reached if an earlier step throws.
            eventObservable.publish(EventType.UNIT_UPDATE)
        }
    }

    override fun updateUnitProperties(
        unitId: Long,
        name: String?,
        imageId: String?,
        isEnabled: Boolean?
    ) {
        // The remote update runs first. If it throws, the method is not wrapped in withTry and no
        // local field changes.
        itemRemote.updateNotification(unitId, name, imageId, isEnabled, sessionLocal.timeZoneId)

        // Each local field is updated only when its argument is non-null, so null means "leave
        // unchanged".
        name?.let { itemLocal.setUnitProperty(unitId, name) }
        imageId?.let {
            // The image URL carries sessionLocal.timeZoneId as its sid query parameter, and the
            // result is stored through setUnitSid.
            val img =
                "${AppConfig.baseUrl}/avl_library_image/0/32/${imageId}?sid=${sessionLocal.timeZoneId}"
            itemLocal.setUnitSid(unitId, img)
        }
        isEnabled?.let { itemLocal.setUnitEnabled(unitId, it) }
    }

    override fun getUnitState(unitId: Long): UnitState? {
        // Sorting by position makes the returned sensor states follow the sensors' display order.
        val sensorsByUnit = itemLocal.getFilteredSensors().toSensors()
            .filter { it.unitId == unitId }
            .sortedBy { it.position }
        val unitState = itemLocal.getUnitState(unitId)
        val sensorStates = mutableListOf<SensorState>()
        sensorsByUnit.forEach { sensor ->
            val id = sensor.sensorId
            val type = sensor.type
            val displayName = sensor.name

            // A sensor state is built for each cached state entry with the same sensorId. Sensors
            // without a type or name are skipped.
            unitState?.sensorStates?.forEach { stateData ->
                if (id == stateData.sensorId && type != null && displayName != null) {
                    sensorStates.add(
                        SensorState(
                            id,
                            type,
                            displayName,
                            stateData.value,
                            sensor.areTextParams,
                            sensor.intervalDescriptions,
                            sensor.appearInPopup ?: false
                        )
                    )
                }
            }
        }

        // Returns null when the cache holds no state for the unit.
        return unitState?.toUnitState(sessionLocal.currentUnitSnapshot, sensorStates)
    }

    override fun getUnitsByGroup(isFullSync: Boolean): Map<Group, List<AppUnit>> {
        return withTry {
            // Same mapping as getUnits, applied per group, with each group key converted to a
            // Group.
            val unitsByGroup = itemLocal.getUnitsByGroup(isFullSync)
            val driverList = sessionLocal.getDrivers()?.toDomainModels()
            unitsByGroup.mapKeys { (data, _) ->
                data.toGroup(sessionLocal.timeZoneId)
            }.mapValues { (_, list) ->
                list.map { unit ->
                    val unitDrivers = driverList.orEmpty().filter { it.boundUnitId == unit.id }
                    unit.toAppUnit(
                        sessionLocal.timeZoneId,
                        sessionLocal.measureUnit,
                        sessionLocal.currentUnitSnapshot,
                        sessionLocal.isRegistered,
                        sessionLocal.isDriverEnabled,
                        unitDrivers
                    )
                }
            }
        }
    }

    override fun getActiveUnits(): List<AppUnit> {
        return withTry {
            buildVideoUnits()
        }
    }

    /**
     * unitIds must be non-empty, since first() throws on an empty list. Only the first id is
     * checked against the cache.
     */
    override fun getUnitParameters(unitIds: List<Long>, isFullSync: Boolean): List<List<Parameter>> {
        if (unitIds == null) return listOf()
        var loadedUnits = listOf<UnitData>()
        val localUnits = itemLocal.getUnits()
        val selectedUnit = localUnits.find { it.id == unitIds.first() }
        if (selectedUnit == null) {
            itemRemote.loadItemsByGroup(unitIds, false, sessionLocal.timeZoneId)
            val units = itemRemote.loadItemsByGroup(unitIds, isFullSync, sessionLocal.timeZoneId)
            // A missing AVL_UNIT entry yields an empty list.
            loadedUnits =
                (if (units.containsKey(ObjectType.AVL_UNIT)) units[ObjectType.AVL_UNIT]!! else mutableListOf<UnitData>()) as MutableList<UnitData>
            // The session unit becomes the loaded unit whose id equals ownerId, or null when none
            // matches.
            val owner = loadedUnits.find { it.id == sessionLocal.ownerId }
            sessionLocal.setUnit(owner)
        } else {
            // In this branch loadedUnits stays empty, so the result is an empty list.
            sessionLocal.setUnit(selectedUnit)
        }
        eventObservable.publish(EventType.UNIT_UPDATE)
        // Returns one parameter list per loaded unit, in response order; units without parameters
        // give an empty list.
        return loadedUnits.map { it.parameters?.toParameters().orEmpty() }
    }

    override fun getUnitSensorValues(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>>> {
        return itemRemote.getIntervals(unitIds, sessionLocal.timeZoneId) as Map<Long, List<Triple<Int, Int, String>>>
    }

    /**
     * Each Triple is (sensorId, flags, uri). The settings go to the remote side and the session
     * first, and then video stream settings are rebuilt from them.
     */
    override fun setUnitSensorValues(unitId: Long, settings: List<Triple<Int, Int, String>>) {
        itemRemote.saveIntervals(sessionLocal.timeZoneId, unitId, settings)
        sessionLocal.setSensors(unitId, settings)

        val existingSettings = sessionLocal.getStreamsSettings(unitId)
        val streamsSettingsObj = UnitStreamsSettings()

        // With no existing settings, the main map starts visible.
        streamsSettingsObj.isMainMapVisible = existingSettings?.isMapVisible ?: true
        settings.forEachIndexed { _, (sensorId, sensorFlags, uri) ->
            if (!uri.isBlank()) {
                // Only the lowest flag bit is read; flags 5 give 5 and 1 = 1, so the map is
                // visible on full screen.
                val isFlagTracked = (sensorFlags and 1) != 0
                val streamCameraObj = StreamCamera(sensorId, uri, isMapVisibleOnFullScreen = isFlagTracked)
                val prevCameraData = existingSettings?.camerasList?.find { it.id == sensorId }
                // Keeps the visibility the user set for a camera with the same id; new cameras
                // keep the StreamCamera default.
                prevCameraData?.let { streamCameraObj.isVisible = it.isVisible }

                streamsSettingsObj.camerasList.add(streamCameraObj)
            }
        }
        sessionLocal.setStreamsSettingsFor(unitId, streamsSettingsObj.toUnitStreamsSettingsData())
        // Published only after the new settings are stored.
        eventObservable.publish(EventType.VIDEO_SETTINGS_UPDATED)
    }

    override fun getUnitParameterDetails(unitIds: List<Long>, isFullSync: Boolean): List<List<Parameter>> {
        val units =
            itemRemote.loadItemsByIds(unitIds, isFullSync, sessionLocal.timeZoneId)
        val loadedUnits =
            (if (units.containsKey(ObjectType.AVL_UNIT)) units[ObjectType.AVL_UNIT]!! else mutableListOf<UnitData>()) as MutableList<UnitData>
        // saveUnits writes the loaded units to the cache before their parameters are returned.
        itemLocal.saveUnits(loadedUnits)
        return loadedUnits.map { it.parameters?.toParameters().orEmpty() }
    }

    /**
     * Picks the stored position closest in time, and ties keep the earlier one. Example: positions
     * at 100 and 200 with time 160 give 60 against 40, so 200 wins. An empty track gives null.
     */
    override fun getUnitPosition(time: Long): Position? {
        val bestPosition = positions.reduceOrNull { p1, p2 ->
            if (abs(p1.time - time) <= abs(p2.time - time)) p1 else p2
        }
        return bestPosition
    }

    override fun removeUnit(unitId: Long) {
        // An id already in loadingUnitIds is ignored. The id is not removed afterwards, so
        // repeated calls return here until setShowUnits clears the set.
        if (loadingUnitIds.contains(unitId)) {
            return
        }
        try {
            loadingUnitIds.add(unitId)
            val items = itemRemote.loadItemsForIds(listOf(unitId), sessionLocal.isMuted, sessionLocal.timeZoneId)
            if (items.containsKey(ObjectType.AVL_UNIT)) {
                val units = items[ObjectType.AVL_UNIT] as List<UnitData>
                // Stored as units of their own (saveUnits only updates units already stored), so a
                // unit the store lacks is there for getUnit.
                itemLocal.saveUnitsForIds(units, emptyList())
            }
        } catch (e: Exception) {
            // Failures are printed and not rethrown, so callers cannot tell a failed load from a
            // successful one.
            e.printStackTrace()
        }
    }

    override fun searchUnits(ability: Long?): List<SimpleUnit> {
        return withTry {
            var units = itemRemote.getUnitsBySid(sessionLocal.timeZoneId)
            // Keeps units whose access level has every bit of requiredAbility. Ability 5 passes
            // level 7 but not level 4, and a null level counts as 0.
            ability?.let { requiredAbility ->
                units = units.filter { ((it.userAccessLevel ?: 0L) and requiredAbility) == requiredAbility }
            }
            units.toSimpleUnits(sessionLocal.timeZoneId)
        }
    }

    /**
     * Debounces refresh requests. Ids queued while a job is active are picked up by that job only
     * if it has not yet taken its snapshot, otherwise they wait for a later refreshUnit call.
     */
    override fun refreshUnit(unitId: Long) {
        if (!loadingUnitIds.contains(unitId)) {
            pendingUpdateUnitIds.add(unitId)
        }
        if (pendingUpdateUnitIds.isEmpty()) return

        // At most one batch job runs at a time.
        if (updateJob?.isActive == true) return
        // Collects the ids requested meanwhile and loads them in one batch
        updateJob = scope.launch {
            // The 500 ms wait lets refreshUnit calls made in that window join the same batch.
            delay(500)
            var ids = emptyList<Long>()
            try {
                ids = synchronized(pendingUpdateUnitIds) {
                    pendingUpdateUnitIds.toList()
                }
                // Only the snapshot ids are removed, so ids added after the snapshot stay queued.
                pendingUpdateUnitIds.removeAll(ids.toSet())
                // Marks the batch as loading so refreshUnit stops queueing these ids. In this
                // class loadingUnitIds is only cleared by setShowUnits, and for this batch when
                // its load fails.
                loadingUnitIds.addAll(ids)
                val items =
                    itemRemote.loadItemsForIds(ids, sessionLocal.isMuted, sessionLocal.timeZoneId)
                if (items.containsKey(ObjectType.AVL_UNIT)) {
                    val units = items[ObjectType.AVL_UNIT] as List<UnitData>
                    itemLocal.saveUnits(units)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed batch is unmarked, so a later refreshUnit can queue these ids again.
                loadingUnitIds.removeAll(ids.toSet())
            }
        }
    }

    override fun getLastUnitId(): Long {
        // Returns the cache's getLastUpdateTime value.
        return itemLocal.getLastUpdateTime()
    }

    override fun getUnitProperty(unitId: Long, sid: String): String {
        return withTry {
            // The fetched value is also kept in the sid field.
            fetchSid(unitId, sid)
        }
    }

    override fun getUnitStates(): Map<Long, UnitState> {
        val sensorsData = itemLocal.getFilteredSensors().toSensors()
        val states = itemLocal.getUnitStates()
        val unitStates = mutableMapOf<Long, UnitState>()

        // A null state map gives an empty result. Every cached state gets an entry, even one with
        // no matching sensors.
        states?.forEach { (unitId, unitState) ->
            val sensorStates = unitState.sensorStates
            val sensorsList = mutableListOf<SensorState>()
            sensorsData.forEach { sensor ->
                val sensorId = sensor.sensorId
                val type = sensor.type
                val displayName = sensor.name
                sensorStates?.forEach { stateData ->
                    if (unitId == sensor.unitId && sensorId == stateData.sensorId && type != null && displayName != null) {
                        sensorsList.add(
                            SensorState(
                                sensorId,
                                type,
                                displayName,
                                stateData.value,
                                sensor.areTextParams,
                                sensor.intervalDescriptions,
                                sensor.appearInPopup ?: false
                            )
                        )
                    }
                }
            }
            unitStates[unitId] = unitState.toUnitState(sessionLocal.currentUnitSnapshot, sensorsList)
        }
        return unitStates
    }

    override fun getUnit(unitId: Long): AppUnit {
        return withTry {
            buildAppUnit(unitId)
        }
    }

    override fun getUnitPositions(
        sid: String,
        unitId: Long,
        endDate: Long,
        startDate: Long
    ): List<Position> {
        return withTry {
            // Replaces the track that getUnitPosition searches.
            fetchPositions(sid, unitId, endDate, startDate)
        }
    }

    override fun getVisibleUnits(isFullSync: Boolean): List<AppUnit> {
        return withTry {
            getUnitsByFlag(isFullSync)
        }
    }

    private fun fetchSid(unitId: Long, property: String): String {
        sid = itemRemote.getUnitTag(unitId, property)
        return sid
    }

    private fun fetchPositions(
        sid: String,
        unitId: Long,
        endTime: Long,
        startTime: Long
    ): List<Position> {
        // Cleared before the remote call, so a failed fetch leaves an empty track rather than the
        // previous unit's one.
        positions = listOf()
        val items =
            itemRemote.getPositionHistory(sid, unitId, endTime, startTime, true)
        val loadedPositions = items.map { it.toPosition() }
        positions = loadedPositions
        return loadedPositions
    }

    private fun buildAppUnit(unitId: Long): AppUnit {
        val unit = itemLocal.getUnit(unitId)
        // Units without profile fields skip the lookup.
        if (!unit.profileFields.isNullOrEmpty()) {
            // Replaces the vehicle class key with its display name from the profile libraries
            val selectedTrackerType = unit.profileFields?.find {
                it.name == "vehicle_class"
            }
            val typesList = sessionLocal.getProfileTypeItems()
            // The value is changed in place, so a later library is compared against the name set
            // by an earlier match.
            typesList?.forEach { library ->
                val typeItem = library.find {
                    it.key == selectedTrackerType?.value
                }
                if (typeItem != null) {
                    // The matched item's name is used when it is non-empty; otherwise the
                    // library's first non-empty name is used. Example: value "k1" matching an item
                    // named "Truck" becomes "Truck".
                    selectedTrackerType?.value = typeItem.name.takeIf { it?.isNotEmpty() == true }
                        ?: library.find { it.name?.isNotEmpty() == true }?.name
                }
            }
        }
        val driverList = sessionLocal.getDrivers()?.toDomainModels()
        // Only drivers whose boundUnitId equals this unit's id are attached.
        val unitDrivers = driverList.orEmpty().filter { it.boundUnitId == unit.id }
        return unit.toAppUnit(
            sessionLocal.timeZoneId,
            sessionLocal.measureUnit,
            sessionLocal.currentUnitSnapshot,
            sessionLocal.isRegistered,
            sessionLocal.isDriverEnabled,
            unitDrivers
        )
    }

    private fun getUnitsByFlag(isFullSync: Boolean): List<AppUnit> {
        // Which cached units are returned depends on getFilteredUnits for the given sync kind.
        val units = itemLocal.getFilteredUnits(isFullSync)
        val driverList = sessionLocal.getDrivers()?.toDomainModels()
        return units.map { unit ->
            val unitDrivers = driverList.orEmpty().filter { it.boundUnitId == unit.id }
            unit.toAppUnit(
                sessionLocal.timeZoneId,
                sessionLocal.measureUnit,
                sessionLocal.currentUnitSnapshot,
                sessionLocal.isRegistered,
                sessionLocal.isDriverEnabled,
                unitDrivers
            )
        }
    }

    private fun buildVideoUnits(): List<AppUnit> {
        // Loads units from the remote side, not from the cache.
        val units = itemRemote.loadUnits(sessionLocal.timeZoneId)
        val videoAvailableUnits = units.filter { unit ->
            val params = unit.videoParams
            // Keeps units whose video status flags are set and are neither 0 nor 1.
            params != null &&
                    params.statusFlags != null &&
                    params.statusFlags != 0 &&
                    params.statusFlags != 1
        }
        return videoAvailableUnits.filter {
            // All bits of videoViewMask must be present in the access level, and a null level
            // counts as 0. No drivers are passed to this mapping.
            val accessLevel = it.userAccessLevel ?: 0L
            (accessLevel and VideoAccessPolicy.videoViewMask) ==
                VideoAccessPolicy.videoViewMask
        }.toAppUnits(
            sessionLocal.timeZoneId,
            sessionLocal.measureUnit,
            sessionLocal.currentUnitSnapshot,
            sessionLocal.isRegistered,
            sessionLocal.isDriverEnabled
        )
    }
}
