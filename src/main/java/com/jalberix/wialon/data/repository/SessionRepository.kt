/*
 * Restores and refreshes a signed-in session. loadLoginData pulls the post-login bundle from the
 * batch service, spreads it into session settings, view state, the notification store and the
 * video-unit map, and then returns it. withSessionRetry runs a caller's block; on an API error
 * with code 1 it creates a new session from the token, saves it, reruns loadLoginData, refreshes
 * groups or units in the item cache, publishes SESSION_RESTORED and calls the block again. The
 * three notification helpers compare stored and incoming notifications by id, so
 * syncUserNotifications can insert, mark deleted or replace rows.
 */
package com.jalberix.wialon.data.repository

import android.content.Context
import android.util.Log
import app.units.UnitsRemote
import com.jalberix.wialon.data.model.DataToUpdatePostLogin
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.map.MapProviderData
import ui.AlertConfig
import ui.ApiErrorException
import com.jalberix.wialon.remote.model.Error as ErrorInfo
import ui.ExceptionMapper
import app.event.EventPublisher
import app.event.EventType
import app.gateway.AnalyticsTracker
import app.gateway.ObjectDataSource
import app.gateway.UnitRepository
import app.geofence2.GeoFenceStorage
import app.sync2.WialonApi as ItemsApi
import app.sync2.UnitCache
import app.usermessages2.UserMessagesLocal
import app.access2.ObjectType
import app.prefs.ViewState
import app.monitoring.AppSettings
import app.monitoring.SessionService
import app.monitoring.VideoUnit as VideoUnit2
import app.settings3.AppSettingsLocal
import app.util3.ResourceAccess

/**
 * Open, with protected wrappers that subclasses can use to route their remote calls through
 * withTry or withSessionRetry; sessionLocal holds the shared session state that these steps read
 * and write.
 */
open class SessionRepository (

        private val sessionLocal: AppSettings,
        private val sessionRemote: SessionService,
        private val appSettingsLocal: AppSettingsLocal,

        private val itemRemote: ItemsApi,
        private val itemLocal: UnitCache,

        private val userMessagesLocal: UserMessagesLocal,

        private val geoFenceLocal: GeoFenceStorage,
        private val batchRemote: UnitsRemote,
        private val eventObservable: EventPublisher,
        private val analyticsRepository: AnalyticsTracker,

        private val context: Context,
        private val itemRepository: UnitRepository,
        private val commandRepository: ObjectDataSource
) {
    /**
     * Returns the stored notifications whose id also appears in the incoming list, in stored
     * order; for example, stored ids 1,2,3 and incoming ids 2,3,4 give 2,3. An empty incoming list
     * gives an empty result.
     */
    private fun commonNotifications(
            oldNotifications: List<UserNotificationModel>, newNotifications: List<UserNotificationModel>
    ): List<UserNotificationModel> {
        val result = mutableListOf<UserNotificationModel>()
        oldNotifications.forEach { oldNotification ->
            if (newNotifications.isNotEmpty()) {
                for (newNotification in newNotifications) {
                    if (oldNotification.id == newNotification.id) {
                        result.add(oldNotification)
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns the incoming notifications whose id is absent from the stored list; with the same
     * example, only id 4. When nothing is stored, every incoming item counts as new.
     */
    private fun newNotifications(
            oldNotifications: List<UserNotificationModel>, newNotifications: List<UserNotificationModel>
    ): List<UserNotificationModel> {
        val result = mutableListOf<UserNotificationModel>()
        newNotifications.forEach { newNotification ->
            var isNew = true
            if (oldNotifications.isNotEmpty()) {
                oldNotifications.forEach { oldNotification ->
                    if (newNotification.id == oldNotification.id) {
                        isNew = false
                        // This only ends the current inner iteration, so the scan goes on, but
                        // once isNew is false it stays false.
                        return@forEach
                    }
                }
            }
            if (isNew) {
                result.add(newNotification)
            }
        }
        return result
    }

    /**
     * Returns the stored notifications missing from the incoming list; in the example, only id 1.
     * An empty incoming list returns every stored item.
     */
    private fun removedNotifications(
            oldNotifications: List<UserNotificationModel>, newNotifications: List<UserNotificationModel>
    ): List<UserNotificationModel> {
        val result = mutableListOf<UserNotificationModel>()
        oldNotifications.forEach { oldNotification ->
            var isDeleted = true
            if (newNotifications.isNotEmpty()) {
                newNotifications.forEach { newNotification ->
                    if (oldNotification.id == newNotification.id) {
                        isDeleted = false
                        return@forEach
                    }
                }
            }
            if (isDeleted) {
                result.add(oldNotification)
            }
        }
        return result
    }

    /**
     * Rows are keyed by sessionLocal.loggedInUserId, the same value loadLoginData writes into each
     * notification's userId.
     */
    private fun syncUserNotifications(newNotifications: List<UserNotificationModel>, userId: Long) {
        // The snapshot is taken before any write, so the three comparisons below all work against
        // the same stored state.
        val messages = userMessagesLocal.getAllByUserId(userId)
        // With nothing incoming, the logged-in user's rows are deleted outright; the snapshot
        // still holds them, so the removal pass below also calls setDeleted on every one.
        if (newNotifications.isEmpty()) {
            userMessagesLocal.deleteByUserId(sessionLocal.loggedInUserId)
        }
        newNotifications(messages, newNotifications).apply {
            if (isNotEmpty()) {
                userMessagesLocal.insertAll(this)
            }
        }
        // The id!! throws if a stored notification has no id.
        removedNotifications(messages, newNotifications).forEach { oldNotification ->
            userMessagesLocal.setDeleted(oldNotification.id!!, sessionLocal.loggedInUserId)
        }
        // For ids present on both sides, a changed creationTime replaces the row: the stored one
        // is marked deleted and the incoming copy is inserted.
        commonNotifications(messages, newNotifications).forEach { oldNotification ->
            var newNotification: UserNotificationModel? = null
            for (item in newNotifications) {
                if (item.id == oldNotification.id) {
                    newNotification = item
                    break
                }
            }
            // The first flag is true when the ids match, which always holds for items from the
            // common list, and the second is true when the creation times match; so the row is
            // replaced only when the times differ.
            val isIdChanged = oldNotification.id == newNotification?.id
            val isTimeChanged = oldNotification.creationTime == newNotification?.creationTime
            if (isIdChanged && !isTimeChanged) {
                userMessagesLocal.setDeleted(oldNotification.id!!, sessionLocal.loggedInUserId)
                userMessagesLocal.insertAll(listOf(newNotification!!))
            }
        }
    }

    /**
     * Requests the groups in unitsId (sent as groupIds) together with allUnitsId and keeps only
     * the AVL_UNIT_GROUP part; the cache receives unitsId as group ids only when isWdjb is true,
     * and an empty list otherwise.
     */
    private fun syncGroups(
            unitsId: List<Long>,
            allUnitsId: List<Long>,
            session: SessionData,
            isWdjb: Boolean
    ) {
        val groupsList = mutableListOf<GroupData>()

        val data = itemRemote.loadItemsBulk(
                unitsId = allUnitsId,
                userId = null,
                groupIds = unitsId,
                groupForIds = null,
                sessionId = session.sessionId,
                muted = sessionLocal.isMuted
        )
        // A missing group entry leaves the list empty, and that empty list is still saved.
        data[ObjectType.AVL_UNIT_GROUP]?.let {
            groupsList.addAll(it as List<GroupData>)
        }

        // save to cache
        itemLocal.saveGroups(
                groups = groupsList,
                groupsId = if (isWdjb) unitsId else emptyList()
        )
    }

    /**
     * Requests only the given units and saves the AVL_UNIT part; an absent entry saves an empty
     * list, and the id list passed to the cache is always empty.
     */
    private fun syncUnits(unitsId: List<Long>, session: SessionData) {
        val unitsList = mutableListOf<UnitData>()

        val data = itemRemote.loadItemsBulk(
                unitsId = unitsId,
                userId = null,
                groupIds = null,
                groupForIds = null,
                sessionId = session.sessionId,
                muted = sessionLocal.isMuted
        )

        data[ObjectType.AVL_UNIT]?.let {
            unitsList.addAll(it as List<UnitData>)
        }

        // save to cache
        itemLocal.saveUnitsForIds(
                units = unitsList,
                unitsId = emptyList()
        )
    }

    /**
     * Every side effect runs inside apply, and the fetched bundle is then returned as the result.
     */
    fun loadLoginData(sessionId: String): DataToUpdatePostLogin {
        // On a first run, the stored session and the item cache are wiped and the call fails with
        // an exception built from a default error, so nothing is fetched.
        if (sessionLocal.isFirstRun) {
            sessionLocal.reset()
            itemLocal.clear()
            throw ExceptionMapper.toException(ErrorInfo())
        }
        val map =
                batchRemote.fetchDataForLogin(
                        sessionLocal.loggedInUserId,
                        sessionLocal.userId,
                        sessionLocal.visibleGeoFencesMap,
                        sessionLocal.pageCount,
                        sessionLocal.timeZoneInServerFormat,
                        sessionLocal.refreshInterval,
                        sessionLocal.isMuted,
                        sessionLocal.measureUnit,
                        sessionId
                ).apply {
                    this.locale.first?.let {
                        sessionLocal.setDateTimeFormat(it)
                    }
                    this.locale.second?.let {
                        sessionLocal.setFirstWeekDay(it)
                    }

                    // Both values of the first dst pair must be present, or the !! throws; the
                    // second pair is optional and is passed as nulls when absent.
                    if (this.dst.isNotEmpty()) {
                        sessionLocal.setTimeRange(
                                this.dst[0].first!!,
                                this.dst[0].second!!,
                                if (this.dst.size > 1) this.dst[1].first else null,
                                if (this.dst.size > 1) this.dst[1].second else null
                        )
                    }

                    // Set userId for notifications.
                    this.userNotifications.forEach {
                        // Stamps each incoming notification with the logged-in user before the
                        // comparison, matching the key that syncUserNotifications uses.
                        it.userId = sessionLocal.loggedInUserId
                    }

                    val sensorsCount = mutableMapOf<Long, Int>()
                    val parentIds = mutableMapOf<Long, Long>()
                    val languageCodes = mutableListOf<String>()
                    // The maps from all resources are merged, so a key found in several resources
                    // keeps the value from the last one; each resource id, as a string, goes into
                    // languageCodes.
                    this.resourceData.forEach { resource ->
                        resource.measureUser?.let { sensorsCount.putAll(it) }
                        resource.userAccessLevel?.let { parentIds.putAll(it) }
                        languageCodes.add(resource.id.toString())
                    }

                    sessionLocal.setUnitCounts(sensorsCount)
                    sessionLocal.setParentIds(parentIds)

                    // Tracking is enabled when at least one entry of the mapped parent ids is
                    // true; if no entry is true, it is disabled.
                    ResourceAccess
                            .mapCreateEditDelete(sessionLocal.parentIds)
                            .filterValues {
                                it
                            }.also {
                                ViewState.isTrackingEnabled = it.isNotEmpty()
                            }

                    sessionLocal.setLanguageCodes(languageCodes)


                    sessionLocal.setReportTemplates(this.reportsTemplates)

                    sessionLocal.setMapProviders(this.mapProviders)

                    val mobileProviders = mutableListOf<MapProviderData>()
                    // A provider is kept when it is mobile, its app-id list is empty or names this
                    // package, and its service is among the supported ones.
                    this.mapProviders.forEach { mapProviderData ->
                        if (mapProviderData.isMobile &&
                                (mapProviderData.mobileAppIds.isEmpty() ||
                                        mapProviderData.mobileAppIds.contains(context.packageName)) &&
                                ViewState.supportedMapServices()
                                        .contains(mapProviderData.serviceName)
                        ) {
                            mobileProviders.add(mapProviderData)
                        }
                    }
                    // The first kept provider fills searchText and lastMessage, and return@apply
                    // skips the reset; with no kept provider, both are set to empty strings.
                    mobileProviders.apply {
                        firstOrNull()?.also {
                            ViewState.searchText = it.key
                            ViewState.lastMessage = it.shownName
                            return@apply
                        }
                        ViewState.searchText = ""
                        ViewState.lastMessage = ""
                    }

                    sessionLocal.setDrivers(this.drivers)

                    // Runs after the userId stamping above, so inserted rows carry the logged-in
                    // user id.
                    syncUserNotifications(this.userNotifications, sessionLocal.loggedInUserId)

                    analyticsRepository.startSession()

                    // Video units are rebuilt only when this flag is set and the local repository
                    // returns units; each unit id is paired with its entries from the tag and
                    // sensor lookups.
                    if (ViewState.isRouteSearchReady) {
                        val units = itemRepository.getUnits().mapTo(ArrayList(10)) { it.id }
                        if (units.isNotEmpty()) {
                            val tags = commandRepository.getObjectTags(units.toLongArray())
                            val sensors = itemRepository.getUnitSensorValues(units.toLongArray())
                            val result = mutableMapOf<Long, VideoUnit2>()
                            for (item in units) {
                                result[item] = VideoUnit2(tags[item], sensors[item])
                            }
                            sessionLocal.setVideoUnits(result)
                        }
                    }
                }
        return map
    }

    /**
     * Logs, then rethrows. Only ApiErrorException is mapped. The KotlinNullPointerException branch comes first, so one
     * is rethrown unchanged even if it is also an ApiErrorException.
     */
    protected fun <T> withTry(block: () -> T): T = try {
        block()
    } catch (e: Exception) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
        when (e) {
            is KotlinNullPointerException -> throw e
            is ApiErrorException -> throw ExceptionMapper.mapApiError(e)
            else -> throw e
        }
    }

    /**
     * Runs block with sessionLocal.timeZoneId first; on an API error with code 1 it rebuilds the
     * session and calls block again, this time passing the new session id. Other errors are logged
     * and rethrown, with ApiErrorException mapped first.
     */
    protected fun <T> withSessionRetry(
            token: String, block: (timeZoneDstId: String) -> T
    ): T {
        return try {
            block(sessionLocal.timeZoneId)
        } catch (e: Exception) {
            Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
            when (e) {
                is KotlinNullPointerException -> throw e
                is ApiErrorException -> {
                    if (e.code == 1) {
                        try {
                            // Any ApiErrorException from here on, including one from the repeated
                            // block, lands in the catch below; other exception types escape
                            // without mapping.
                            val session = sessionRemote.createSession(
                                appToken = appSettingsLocal.appName,
                                clientId = appSettingsLocal.getAppVersionCode(),
                                token = token
                            )
                            AlertConfig.ajaxVersion = session.ajaxVersion
                            AlertConfig.localVersion = session.localVersion
                            // Stored geofences are cleared before the new session is saved and the
                            // login data is reloaded.
                            geoFenceLocal.clearAll()
                            val groups = itemRemote.getGroups(session.sessionId)
                            // loadLoginData reads loggedInUserId, userId and other fields from
                            // sessionLocal, so the session is saved before it runs.
                            sessionLocal.saveSession(session, groups)

                            // The debug flag selects both the unit id set and which sync runs:
                            // when off, groups are refreshed from the filtered ids; when on, units
                            // are refreshed from all ids.
                            val isWdjb = appSettingsLocal.isDebugMode()

                            val allUnitsId = sessionLocal.getUnitIds(sessionLocal.isBeta, isWdjb)

                            loadLoginData(session.sessionId)
                            if (!isWdjb) {
                                syncGroups(sessionLocal.getUnitIdsFiltered(sessionLocal.isBeta), allUnitsId, session, isWdjb)
                            } else {
                                syncUnits(allUnitsId, session)
                            }

                            eventObservable.publish(EventType.SESSION_RESTORED)
                            // The retried block gets the new session id; if it fails again with an
                            // API error, the catch maps it and no third attempt is made.
                            return block(session.sessionId)
                        } catch (sessionException: ApiErrorException) {
                            // Codes 7 and 8 also publish an expired-session event before the
                            // mapped error is thrown; other codes are only mapped.
                            if (sessionException.code == 7 ||
                                sessionException.code == 8
                            ) {
                                eventObservable.publish(EventType.SESSION_EXPIRED)
                            }
                            throw ExceptionMapper.mapApiError(sessionException)
                        }
                    }

                    // API errors with codes other than 1 skip the retry and are mapped directly.
                    throw ExceptionMapper.mapApiError(e)
                }
                else -> throw e
            }
        }
    }
}
