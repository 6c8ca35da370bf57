/*
 * Runs a repeating sync pass that pulls session data and unit states from the remote API, writes
 * them into local caches and settings, and publishes an event after each kind of change.
 * setGroupVisibility starts the repeating job that calls handleAvlEvent, and resetVisibility stops
 * it. Each pass uses refreshUnits plus syncItems when sessionLocal.isMuted is set, and
 * refreshSession otherwise. Both paths feed applyUserServicesAsync, which spreads the session data
 * over drivers, geofences, report and notification templates, access levels, user messages and
 * hosting group membership. Group visibility changes end in requestMonitoringUpdate, which fetches
 * units remotely and then rewrites the local group and unit cache.
 */
package app.sync2

import android.content.Context
import android.util.Log
import app.access2.ObjectType
import app.event.EventPublisher
import app.event.EventType.*
import app.gateway.AnalyticsTracker
import app.gateway.GroupVisibilityStore
import app.gateway.ObjectDataSource
import app.gateway.UnitRepository
import app.geofence2.GeoFenceRepository
import app.geofence2.GeoFenceStorage
import app.geofence2.isEmpty
import app.monitoring.AppSettings
import app.monitoring.SessionService
import app.prefs.ViewState
import app.settings3.AppSettingsLocal
import app.units.UnitsRemote
import app.updater.PeriodicWorker
import app.usermessages2.UserMessagesLocal
import app.util3.ResourceAccess
import action.NotificationStore
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.UserServicesData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.SessionRepository
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import ui.ConfigParser

/**
 * Extends SessionRepository, passing most dependencies up to it, and implements
 * GroupVisibilityStore. worker is held only here and drives the repeating sync job. sessionLocal
 * is both the settings source read on every pass and the store that many results are written back
 * to.
 */
class AvlEventSync(
    private val worker: PeriodicWorker,
    private val sessionLocal: AppSettings,
    private val userMessagesLocal: UserMessagesLocal,
    sessionRemote: SessionService,
    private val appSettingsLocal: AppSettingsLocal,
    private val itemLocal: UnitCache,
    private val itemRemote: WialonApi,
    private val batchRemote: UnitsRemote,
    private val eventObservable: EventPublisher,
    private val geoFenceLocal: GeoFenceStorage,
    private val geoFenceRemote: GeoFenceRepository,
    private val notificationLocal: NotificationStore,
    analyticsRepository: AnalyticsTracker,
    context: Context,
    itemRepository: UnitRepository,
    commandRepository: ObjectDataSource
) : SessionRepository(sessionLocal, sessionRemote, appSettingsLocal, itemRemote, itemLocal, userMessagesLocal, geoFenceLocal, batchRemote, eventObservable, analyticsRepository, context, itemRepository, commandRepository), GroupVisibilityStore {

    /**
     * One sync pass. A blank timeZoneId skips the whole pass, with no remote calls and no event,
     * since every remote call here passes it. Any exception from either branch is caught and
     * logged here rather than thrown into the worker callback.
     */
    private fun handleAvlEvent() {
        try {
            if (!sessionLocal.timeZoneId.isBlank()) {
                // Muted sessions make two separate requests, first the full session and then a
                // states page. Otherwise refreshSession loads session and states together.
                if (sessionLocal.isMuted) {
                    refreshUnits()
                    syncItems()
                } else refreshSession()
                // Published after either branch, even when the remote results were empty.
                eventObservable.publish(UNIT_UPDATE)
            }
        } catch (e: Exception) {
            // Falls back to fixed text when the exception carries no message.
            Log.e("avl_event:", e.message ?: "unknown exception")
        }
    }

    /**
     * Loads session data and unit states in one call: pair.first is the session and pair.second
     * the states. Resource access is applied before user services. The states are filtered by
     * updateFuelAndChargeLevels before they are saved.
     */
    private fun refreshSession() {
        withSessionRetry(sessionLocal.loginToken) {
            val isSyncEnabled = appSettingsLocal.isDebugMode()
            // The id map sent to the server depends on the debug-mode flag read just above.
            val idMap = sessionLocal.getObjectTypeToIds(isSyncEnabled)
            val pair = itemRemote.loadSessionAndStates(idMap, sessionLocal.timeZoneId)
            pair.first.userServices?.let { applyResourceAccess(it) }
            applyUserServices(pair.first)
            updateFuelAndChargeLevels(pair.second)
            // Null or empty states leave the stored unit states untouched. The !! is covered by
            // the isNotEmpty check just before it.
            if (pair.second.states?.isNotEmpty() == true) itemLocal.saveUnitStates(pair.second.states!!)
        }
    }

    /**
     * Fetches a page of unit states outside any withSessionRetry block, unlike refreshSession and
     * refreshUnits, so its exceptions go straight to handleAvlEvent's catch.
     */
    private fun syncItems() {
        val response = itemRemote.loadStatesPage(sessionLocal.theme, sessionLocal.measureUnit, sessionLocal.timeZoneId)
        updateFuelAndChargeLevels(response)
        if (response.states?.isNotEmpty() == true) itemLocal.saveUnitStates(response.states)
    }

    /**
     * Runs applyUserServicesAsync inside withSessionRetry with the login token. Both callers
     * already run inside withSessionRetry, so the wrappers nest.
     */
    private fun applyUserServices(sessionData: SessionData2) = withSessionRetry(sessionLocal.loginToken) { applyUserServicesAsync(sessionData, it) }
    /**
     * Spreads one SessionData2 over local stores in a fixed order: units, id-only unit and group
     * saves, group visibility, resource data, then user data. The debug-mode and beta flags are
     * captured once for the user-data section below.
     */
    private fun applyUserServicesAsync(sessionData: SessionData2, region: String) {
        val isSyncEnabled = appSettingsLocal.isDebugMode()
        val isBeta = sessionLocal.isBeta
        sessionLocal.setSelectedUnitId(sessionData.timestamp)
        if (sessionData.units.isNotEmpty()) {
            itemLocal.saveUnits(sessionData.units)
            val ownerId = sessionLocal.ownerId
            // When the owner unit is in this batch and has a position, it becomes
            // sessionLocal.unit. An owner without a position leaves the stored unit alone.
            if (ownerId != null) {
                if (sessionData.units.any { unit -> unit.id == ownerId }) {
                    val owner = sessionData.units.firstOrNull { unit -> unit.id == ownerId }
                    if (owner?.position != null) sessionLocal.unit = owner
                }
            }
            // The first unit with a videoTimeline property is assigned after the owner, so it
            // overrides any owner chosen above. Without such a unit, no VIDEO_TIMELINE_UPDATED is
            // published.
            val videoTimeLine = sessionData.units.firstOrNull { unitData -> unitData.property?.videoTimeline != null }
            if (videoTimeLine != null) {
                sessionLocal.unit = videoTimeLine
                eventObservable.publish(VIDEO_TIMELINE_UPDATED)
            }
        }

        // These id-only calls pass an empty data list together with the ids, the same two-argument
        // form used below for unitsForRemove.
        if (sessionData.unitIds?.isNotEmpty() == true) itemLocal.saveUnitsForIds(emptyList(), sessionData.unitIds)
        if (sessionData.groupIds?.isNotEmpty() == true) itemLocal.saveGroups(emptyList(), sessionData.groupIds)
        // Whenever the session carries any groups, group visibility is recomputed from a fresh
        // remote group list. It goes through the same updateGroupVisibility that the interface
        // exposes.
        if (sessionData.groups?.isNotEmpty() == true) updateGroupVisibility(sessionLocal.monitoringMode.mode, getGroupsWithVisibility(sessionLocal.isBeta))

        // Each update method below handles its own null input, so a resource with missing sections
        // still runs the others. updateDrivers publishes DRIVERS_UPDATE even for null.
        sessionData.resource?.let {
            updateNotificationTemplates(it.notifications)
            updateAccessLevel(it.userAccessLevel)
            updateGeoFences(it.geoFences)
            updateGeoFencesGroups(it.geoFencesGroups)
            updateReportTemplates(it.reportTemplates)
            updateDrivers(it.drivers)
        }

        sessionData.user?.let { user ->
            sessionLocal.setAutoRefresh(user.canChangePassword)
            user.mobileApps?.let { if (it.isNotEmpty()) updateMobileApps(it) }

            // For a registered session, incoming map zone fields are cleared on the user object
            // and the changed flag is reset. The clearing also makes the mapZones condition
            // further down false for this pass.
            if (user.property.mapZones != null || user.property.mapZonesOld != null) if (sessionLocal.isRegistered) {
                user.property.mapZones = null
                user.property.mapZonesOld = null
                sessionLocal.setMapZonesChanged(false)
            }

            if (user.property.zlg != null || user.property.znsn != null) geoFenceRemote.createZonesLayer(sessionLocal.userId, sessionLocal.visibleGeoFencesMap, sessionLocal.pageCount, sessionLocal.timeZoneId)
            // createZonesLayer may run twice in one pass: once for the zlg/znsn fields and once here.
            if (user.property.mapZones != null || user.property.mapZonesOld != null) if (sessionLocal.mapZones != user.property.mapZones) {
                // The layer is rebuilt and ZONE_VISIBILITY_UPDATE published only when the stored
                // mapZones differ from the user's.
                geoFenceRemote.createZonesLayer(sessionLocal.userId, sessionLocal.visibleGeoFencesMap, sessionLocal.pageCount, sessionLocal.timeZoneId)
                eventObservable.publish(ZONE_VISIBILITY_UPDATE)
            }

            if (isBeta) {
                val hostingMonitoringUnitIds = user.property.hostingMonitoringUnitIds
                // Builds a unit diff: cached units missing from hostingMonitoringUnitIds are
                // removed, and ids not yet cached are added. Example: cached {1,2} and remote
                // [2,3] give remove [1] and add [3]. Runs only when the debug-mode flag is on.
                if (isSyncEnabled && hostingMonitoringUnitIds != null) {
                    val itemsCached = itemLocal.getUnits()
                    val unitsForAdd = mutableListOf<Long>()
                    val unitsForRemove = mutableListOf<Long>()
                    itemsCached.forEach { item -> if (!hostingMonitoringUnitIds.contains(item.id)) unitsForRemove.add(item.id) }
                    hostingMonitoringUnitIds.forEach { unitId -> if (!itemsCached.any { item -> item.id == unitId }) unitsForAdd.add(unitId) }
                    // The bulk load returns items keyed by ObjectType, and only AVL_UNIT entries
                    // are saved. If that key is absent, nothing new is saved but the removals
                    // still apply.
                    val itemsByType = itemRemote.loadItemsBulk(unitsForAdd, unitsForRemove, null, null, sessionLocal.timeZoneId, sessionLocal.isMuted)
                    var assignedList: List<UnitData> = mutableListOf()
                    if (itemsByType.containsKey(ObjectType.AVL_UNIT)) assignedList = itemsByType[ObjectType.AVL_UNIT] as List<UnitData>
                    itemLocal.saveUnitsForIds(assignedList, unitsForRemove)
                    eventObservable.publish(UNIT_UPDATE)
                }

                val hostingMonitoringGroupIds = user.property.hostingMonitoringGroupIds
                // Group hosting runs only when the debug-mode flag is off, the opposite of the
                // unit diff above, so at most one of the two hosting syncs happens per pass.
                if (!isSyncEnabled && hostingMonitoringGroupIds != null) updateHostingGroups(hostingMonitoringGroupIds)
            }

            // The user passed to setUser carries any map zone fields cleared above.
            sessionLocal.setUser(user)
            eventObservable.publish(USER_UPDATE)

            // User notifications are synced last and tagged with the logged-in user's id.
            syncUserNotifications(user.property.notifications?.toList(), sessionLocal.loggedInUserId)
        }
    }

    /**
     * Only apps with a non-null id are stored, each through its own setMobileApp call.
     */
    private fun updateMobileApps(mobileApps: List<MobileAppData>) {
        mobileApps.forEach { mobileApp ->
            mobileApp.id?.let { sessionLocal.setMobileApp(mobileApp) }
        }
    }

    /**
     * Callback handed to the worker in setGroupVisibility.
     */
    private fun runAvlEvent() = handleAvlEvent()

    /**
     * Merges incoming drivers into the cached list, matched by id and resourceId. An entry with an
     * empty name removes the matching cached driver, and any other entry replaces it or is
     * appended. Example: cached [(1,r1,A)] and incoming [(1,r1,''), (2,r1,B)] yield [(2,r1,B)].
     * Null or empty input leaves the cache unchanged.
     */
    private fun updateDrivers(drivers: List<DriverData>?) {
        if (drivers != null) {
            if (drivers.isNotEmpty()) {
                val cachedDrivers = sessionLocal.drivers?.toMutableList() ?: mutableListOf()

                val removedDrivers = mutableListOf<DriverData>()
                drivers.forEach { if (it.name.isEmpty()) removedDrivers.add(it) }
                removedDrivers.forEach { driver -> cachedDrivers.removeAll { matchesDriver(driver, it) } }

                val addDrivers = mutableListOf<DriverData>()
                drivers.forEach { if (it.name.isNotEmpty()) addDrivers.add(it) }
                addDrivers.forEach {
                    cachedDrivers.removeAll { cachedDriver -> matchesCachedDriver(it, cachedDriver) }
                    // A replaced driver is appended, so it moves to the end of the list.
                    cachedDrivers.add(it)
                }
                sessionLocal.drivers = cachedDrivers
            }
        }
        eventObservable.publish(DRIVERS_UPDATE)
    }

    /**
     * Matches on id plus resourceId, so equal ids under different resources are kept apart.
     */
    private fun matchesDriver(driverData: DriverData, cachedDrivers: DriverData): Boolean {
        return cachedDrivers.id == driverData.id && cachedDrivers.resourceId == driverData.resourceId
    }

    private fun matchesCachedDriver(driverData: DriverData, cachedDriver: DriverData): Boolean {
        return cachedDriver.id == driverData.id && cachedDriver.resourceId == driverData.resourceId
    }

    /**
     * Sets two global ViewState flags from the services data and announces them. Both refresh
     * paths call this before applyUserServices.
     */
    private fun applyResourceAccess(services: UserServicesData) {
        ViewState.isLocked = services.isNotificationsLimitReached
        ViewState.isPremium = services.isNotificationsAvailable
        eventObservable.publish(RESOURCE_ACCESS_UPDATE)
    }

    /**
     * Geofences flagged by isEmpty are deleted, and the rest are saved. The zones layer is rebuilt
     * and GEOFENCES_UPDATED published when either list is non-empty. Null or empty input does
     * nothing.
     */
    private fun updateGeoFences(geoFences: List<GeoFenceData>?) {
        val exceptWhen = geoFences?.filter(GeoFenceData::isEmpty)
        exceptWhen?.forEach { geoFenceLocal.deleteGeoFence(it.geoFenceId, it.resourceId) }

        val geoFenceData = geoFences?.filterNot(GeoFenceData::isEmpty)
        if (geoFenceData?.isNotEmpty() == true) geoFenceLocal.saveGeoFences(geoFenceData)

        if (geoFenceData?.isNotEmpty() == true || exceptWhen?.isNotEmpty() == true) {
            geoFenceRemote.createZonesLayer(sessionLocal.userId, sessionLocal.visibleGeoFencesMap, sessionLocal.pageCount, sessionLocal.timeZoneId)
            eventObservable.publish(GEOFENCES_UPDATED)
        }
    }

    /**
     * Applies the same delete-or-save split as updateGeoFences to geofence groups, publishing
     * GEOFENCES_GROUPS_UPDATED.
     */
    private fun updateGeoFencesGroups(groups: List<GeoFencesGroupData>?) {
        val exceptWhen = groups?.filter(GeoFencesGroupData::isEmpty)
        exceptWhen?.forEach { geoFenceLocal.deleteGroup(it.geoFencesGroupId, it.resourceId) }

        val groupData = groups?.filterNot(GeoFencesGroupData::isEmpty)
        if (groupData?.isNotEmpty() == true) geoFenceLocal.saveGroups(groupData)

        if (groupData?.isNotEmpty() == true || exceptWhen?.isNotEmpty() == true) {
            geoFenceRemote.createZonesLayer(sessionLocal.userId, sessionLocal.visibleGeoFencesMap, sessionLocal.pageCount, sessionLocal.timeZoneId)
            eventObservable.publish(GEOFENCES_GROUPS_UPDATED)
        }
    }

    /**
     * Sends the visibility diff to the remote side, then applies it locally: hidden groups and
     * units are deleted from the cache, and the returned items are stored by type. Deletion comes
     * after the remote fetch, so a fetch that throws leaves the cache as it was.
     */
    private fun requestMonitoringUpdate(
        visibleUnits: Set<Long>,
        hiddenUnits: Set<Long>,
        visibleGroups: List<Long>,
        hiddenGroups: List<Long>,
        visibleGroupUnits: Map<Long, List<Long>>,
        mode: MonitoringMode
    ) {
        val loggedInUserId = sessionLocal.loggedInUserId
        val units = batchRemote.fetchUnitsForUpdate(loggedInUserId, visibleUnits.toList(), hiddenUnits.toList(),
            visibleGroups, hiddenGroups, visibleGroupUnits, mode, sessionLocal.timeZoneId, sessionLocal.isMuted)
        itemLocal.deleteGroupsAndUnits(hiddenGroups, hiddenUnits.toList())
        itemLocal.putItemsByType(units)
    }

    /**
     * Builds a visibility diff between the locally cached web-mode groups and the server's hosting
     * map of group id to unit ids, then passes it to requestMonitoringUpdate in WEB mode. A local
     * group absent from the remote map is hidden together with all its unit ids.
     */
    private fun updateHostingGroups(hostingGroupsToUnits: Map<Long, List<Long>>) {
        val localGroups = itemLocal.getUnitsByGroup(true)
        val remainingGroups = localGroups.toMutableMap()
        val remoteGroupIds = hostingGroupsToUnits.keys.toMutableSet()
        val remoteUnitIds = hostingGroupsToUnits.values.flatten().toMutableSet()
        val visibleUnits = mutableSetOf<Long>()
        val hiddenUnits = mutableSetOf<Long>()
        val visibleGroups = mutableListOf<Long>()
        val hiddenGroups = mutableListOf<Long>()

        for ((localGroup, localUnits) in localGroups) {
            if (!remoteGroupIds.contains(localGroup.id)) {
                hiddenGroups.add(localGroup.id)
                hiddenUnits.addAll(localGroup.unitIds)
                remainingGroups.remove(localGroup)
            } else {
                val units = mutableListOf<UnitData>()
                units.addAll(localUnits)

                val localUnitIds = localGroup.unitIds
                for (localUnitId in localUnitIds) {
                    // A unit of a kept group is hidden when its own group's remote list lacks
                    // it.
                    hostingGroupsToUnits[localGroup.id]?.let { remoteUnitsIds ->
                        if (!remoteUnitsIds.contains(localUnitId)) {
                            hiddenUnits.add(localUnitId)
                        }
                    }
                }
            }
        }

        // A remote group with no local counterpart is added with all its units. Example: remote
        // {5:[10,11]} with no local group 5 adds group 5 and units 10 and 11 to the visible lists.
        for ((remoteGroupId, remoteUnitIds) in hostingGroupsToUnits) {
            val localGroup = localGroups.keys.find { it.id == remoteGroupId }
            if (localGroup == null) {
                visibleGroups.add(remoteGroupId)
                visibleUnits.addAll(remoteUnitIds)
            } else {
                // For a group present on both sides, a remote unit is marked visible when any
                // cached group's unit list lacks it. visibleUnits is a set, so repeats collapse.
                for (remoteUnitId in remoteUnitIds) {
                    for ((_, remoteUnitsIds) in localGroups) {
                        val exists = remoteUnitsIds.any { unit ->
                            unit.id == remoteUnitId
                        }

                        if (!exists) {
                            visibleUnits.add(remoteUnitId)
                        }
                    }
                }
            }
        }

        // The whole hosting map is passed along as the per-group unit lists for the remote
        // request.
        requestMonitoringUpdate(visibleUnits, hiddenUnits, visibleGroups, hiddenGroups, hostingGroupsToUnits, MonitoringMode.WEB)
    }

    /**
     * A non-null list, even an empty one, is saved and announced. Null skips both.
     */
    private fun updateNotificationTemplates(notificationTemplates: List<NotificationData>?) {
        if (notificationTemplates != null) {
            notificationLocal.saveNotifications(notificationTemplates)
            eventObservable.publish(NOTIFICATION_TEMPLATES_CHANGED)
        }
    }

    /**
     * Uses the same merge as updateDrivers, matched by id and resourceId: empty names delete,
     * other names replace. New templates pass through batchRemote.filterReportTemplates before
     * being appended, so only what it returns is added, while their matching cached entries are
     * removed regardless. Null publishes nothing, but an empty list still writes back and
     * publishes.
     */
    private fun updateReportTemplates(reportTemplatesData: List<ReportTemplateData>?) {
        if (reportTemplatesData != null) {
            val cachedTemplates = sessionLocal.reportTemplates?.toMutableList() ?: mutableListOf()

            val removedTemplates = mutableListOf<ReportTemplateData>()
            reportTemplatesData.forEach { if (it.name.isEmpty()) removedTemplates.add(it) }
            removedTemplates.forEach {
                cachedTemplates.removeAll { cachedTemplate -> matchesReportTemplate(it, cachedTemplate) }
            }

            val newReportTemplates = mutableListOf<ReportTemplateData>()
            reportTemplatesData.forEach { if (it.name.isNotEmpty()) newReportTemplates.add(it) }
            newReportTemplates.forEach {
                cachedTemplates.removeAll { cachedTemplate -> matchesCachedReportTemplate(it, cachedTemplate) }
            }

            cachedTemplates.addAll(batchRemote.filterReportTemplates(newReportTemplates, sessionLocal.timeZoneId))
            sessionLocal.reportTemplates = cachedTemplates
            eventObservable.publish(REPORT_TEMPLATES_UPDATE)
        }
    }

    private fun matchesReportTemplate(reportTemplate: ReportTemplateData, cachedTemplate: ReportTemplateData): Boolean {
        return cachedTemplate.id == reportTemplate.id && cachedTemplate.resourceId == reportTemplate.resourceId
    }

    private fun matchesCachedReportTemplate(resourceTemplate: ReportTemplateData, cachedTemplate: ReportTemplateData): Boolean {
        return cachedTemplate.id == resourceTemplate.id && cachedTemplate.resourceId == resourceTemplate.resourceId
    }

    /**
     * Acts only when the map has an entry for the current userId that differs from lastUpdateTime.
     * The whole map is then stored as parentIds, and tracking is enabled when mapCreateEditDelete
     * reports at least one true value.
     */
    private fun updateAccessLevel(userAccessLevel: Map<Long, Long>?) {
        if (userAccessLevel?.isNotEmpty() == true && userAccessLevel.containsKey(sessionLocal.userId)) {
            val userAccessTime = userAccessLevel[sessionLocal.userId]
            val lastUpdateTime = sessionLocal.lastUpdateTime
            if (userAccessTime == null || userAccessTime != lastUpdateTime) {
                sessionLocal.parentIds = userAccessLevel
                ViewState.isTrackingEnabled = ResourceAccess.mapCreateEditDelete(sessionLocal.parentIds).filterValues { it }.isNotEmpty()
                eventObservable.publish(RESOURCE_ACCESS_UPDATE)
            }
        }
    }

    /**
     * Entries with contents are saved under userId, and entries without contents mark stored
     * messages deleted by id. CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS is published once for any
     * non-empty list, even if nothing is saved. CMS_MESSAGES_REMOVED is published once per deleted
     * message.
     */
    private fun syncUserNotifications(messages: List<UserNotificationModel>?, userId: Long) {
        if (messages?.isNotEmpty() == true) {
            val messagesForSave = messages.filter { it.messageContents != null }
            val messagesForDelete = messages.filter { it.messageContents == null }

            messagesForSave.forEach { it.userId = userId }
            userMessagesLocal.insertAll(messagesForSave)
            eventObservable.publish(CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS)

            messagesForDelete.forEach {
                userMessagesLocal.setDeleted(it.id!!, userId)
                eventObservable.publish(CMS_MESSAGES_REMOVED)
            }
        }
    }

    /**
     * Filters each state's per-sensor level maps in place before the states are saved. Fuel levels
     * are checked against the cached sensors, and charge levels against all sensors, with the same
     * calc_fuel test for both. A sensor with no configuration, or no calc_fuel value, passes
     * because null differs from 0. A null level map becomes an empty one, and an empty sensor list
     * leaves the maps as received.
     */
    private fun updateFuelAndChargeLevels(response: UnitStates) {
        // levels are kept only for known sensors of the unit whose calc_fuel flag is not 0
        val fuelSensors = itemLocal.getSensorsCached()
        // Example: state 7 with fuelLevel {3:40, 4:55} and a cached sensor only for sensor 3 of
        // unit 7 keeps {3:40}.
        if (fuelSensors.isNotEmpty()) response.states?.forEach { state ->
            state.fuelLevel = state.fuelLevel?.mapNotNull { (sensorId, fuelLevel) ->
                fuelSensors.firstOrNull { data ->
                    data.sensorId == sensorId && data.unitId == state.id && data.configuration?.let { ConfigParser.getConfigValue(it, "calc_fuel")?.asInt } != 0
                }?.let { sensorId to fuelLevel }
            }?.toMap() ?: mutableMapOf()
        }

        val chargeSensors = itemLocal.getAllSensors()
        if (chargeSensors.isNotEmpty()) response.states?.forEach { state ->
            state.chargeLevel = state.chargeLevel?.mapNotNull { (sensorId, fuelLevel) ->
                chargeSensors.firstOrNull { data ->
                    data.sensorId == sensorId && data.unitId == state.id && data.configuration?.let { ConfigParser.getConfigValue(it, "calc_fuel")?.asInt } != 0
                }?.let { sensorId to fuelLevel }
            }?.toMap() ?: mutableMapOf()
        }
    }

    /**
     * Maps every remote group to whether its id is in the filtered id set from sessionLocal.
     * Groups outside that set map to false rather than being dropped.
     */
    private fun getGroupsWithVisibility(showMuted: Boolean): Map<Group, Boolean> {
        val ids = sessionLocal.getUnitIdsFiltered(showMuted)
        val groups = itemRemote.getGroups(sessionLocal.timeZoneId).toGroups(sessionLocal.timeZoneId)
        val result = mutableMapOf<Group, Boolean>()
        groups.forEach { group -> result[group] = ids.contains(group.id) }
        return result
    }

    /**
     * Session-only counterpart of refreshSession, used on the muted branch. Unit states come from
     * the separate syncItems call that follows it.
     */
    private fun refreshUnits() {
        withSessionRetry(sessionLocal.loginToken) {
            val isSyncEnabled = appSettingsLocal.isDebugMode()
            val idMap = sessionLocal.getObjectTypeToIds(isSyncEnabled)
            val session = itemRemote.loadSession(idMap, sessionLocal.timeZoneId)
            session.userServices?.let { applyResourceAccess(it) }
            applyUserServices(session)
        }
    }

    /**
     * Stops the repeating sync job.
     */
    override fun resetVisibility() {
        worker.stopRepeatingJob()
    }

    /**
     * Starts the repeating job that runs one sync pass per interval.
     */
    override fun setGroupVisibility(interval: Long, mode: Long?) {
        worker.startRepeatingJob(interval) { runAvlEvent() }
    }

    /**
     * Computes the diff between the requested group visibility and the groups cached for this
     * mode, and sends it through requestMonitoringUpdate. It then stores the visible groups' unit
     * bindings.
     */
    override fun updateGroupVisibility(mode: Int, groupsWithVisibilityStates: Map<Group, Boolean>) {
        val visibleUnits = LinkedHashSet<Long>()
        val hiddenUnits = LinkedHashSet<Long>()
        val visibleGroups = mutableListOf<Long>()
        val hiddenGroups = mutableListOf<Long>()
        val hostingGroupsToUnits = HashMap<Long, List<Long>>()

        val isWeb = MonitoringMode.fromInt(mode) == MonitoringMode.WEB
        // Cached groups and units are converted to domain objects, but only their ids are used
        // below.
        val cachedGroups = itemLocal
            .getUnitsByGroup(isWeb)
            .mapKeys { (groupData, _) -> groupData.toGroup(sessionLocal.timeZoneId) }
            .mapValues { (_, unitList) ->
                unitList.toAppUnits(
                    sid = sessionLocal.timeZoneId,
                    hwTimeout = sessionLocal.measureUnit,
                    serverTime = sessionLocal.currentUnitSnapshot,
                    showForwardsReverse = sessionLocal.isMetric,
                    showDriverView = sessionLocal.isDriverEnabled
                )
            }
            .toMap()

        val cachedGroupIds = cachedGroups.keys.mapTo(mutableSetOf()) { it.id }
        val activeUnitIds = cachedGroups.values
            .flatMapTo(mutableSetOf()) { units -> units.map(AppUnit::id) }

        val groupsWithExpectedUnits = mutableSetOf<Long>()
        val expectedHiddenUnits = mutableSetOf<Long>()
        // A unit shared by a visible and a hidden group counts as expected visible, so it is not
        // hidden. Example: visible group A [1,2], hidden group B [2,3] and active units {2,3} give
        // hidden {3} and visible {1}.
        groupsWithVisibilityStates.forEach { (groupUnits, isGroupVisible) ->
            val id = groupUnits.id
            val unitIds = groupUnits.unitIds
            val isGroupExist = cachedGroupIds.contains(id)

            if (isGroupVisible) {
                groupsWithExpectedUnits += unitIds
                hostingGroupsToUnits[id] = groupUnits.unitIds
                // A visible group is requested as new only when it is not cached, and a hidden
                // group is removed only when it is cached.
                if (!isGroupExist) visibleGroups.add(id)
            } else {
                expectedHiddenUnits += unitIds
                if (isGroupExist) hiddenGroups.add(id)
            }
        }

        hiddenUnits += expectedHiddenUnits.filter { it in activeUnitIds && it !in groupsWithExpectedUnits }
        visibleUnits += groupsWithExpectedUnits.filterNot { it in activeUnitIds }

        requestMonitoringUpdate(visibleUnits, hiddenUnits, visibleGroups, hiddenGroups, hostingGroupsToUnits, MonitoringMode.fromInt(mode))

        // Bindings are saved after the remote request, so a request that throws leaves the
        // previous bindings in place.
        sessionLocal.setGroupBindings(hostingGroupsToUnits, isWeb)
    }
}
