/*
 * Implements AppSession by sending each call to one of three places: the session store in
 * sessionLocal, remote session and item calls, and per-user app settings in appSettingsLocal. Many
 * of those settings are keyed by the logged-in user id from getCurrentGroupId and by the current
 * AppConfig.baseUrl. The login paths, setSessionToken and setServerName, fetch SessionData
 * remotely and pass it to applySessionData. That method picks a monitoring mode, writes global
 * state in AppConfig, AlertConfig and ViewState, syncs unit or group access, and then saves the
 * session locally. Geofence visibility is kept as a JSON string in sessionLocal.mapZones. Each
 * change goes to the server first, then to the local copy, then to a zone layer rebuild and an
 * event.
 */
package app.monitoring

import analytics.AnalyticsApi
import app.access2.ObjectType
import app.event.EventPublisher
import app.event.EventType
import app.gateway.AppSession
import app.geofence2.GeoFenceRepository
import app.geofence2.GeoFenceStorage
import app.gis.GisLocalDataSource
import app.gis.MapProviderMatcher
import app.prefs.ViewState
import app.reports2.ReportsLocalSource
import app.settings3.AppSettingsLocal
import app.sync2.UnitCache
import app.sync2.WialonApi
import app.sync2.toAppUnit
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.InfoSectionItemData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.toData
import com.jalberix.wialon.data.model.toDataModel
import com.jalberix.wialon.data.model.toDomain
import com.jalberix.wialon.data.model.toDomainModel
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.wialon.domain.entities.video.VideoUnit
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import ui.AlertConfig
import ui.AppConfig

/**
 * Session repository: combines the local session storage, the remote session
 * and item calls and the per-user app settings.
 */
internal class MonitoringSessionRepository(
    private val sessionLocal: AppSettings,
    private val sessionRemote: SessionService,
    private val itemRemote: WialonApi,
    private val itemLocal: UnitCache,
    private val appSettingsLocal: AppSettingsLocal,
    private val gisLocal: GisLocalDataSource,
    private val geoFenceLocal: GeoFenceStorage,
    private val reportsLocal: ReportsLocalSource,
    private val eventObservable: EventPublisher,
    private val geoFenceRemote: GeoFenceRepository,
    private val analyticsApi: AnalyticsApi,
) : BaseRepository(), AppSession {

    /**
     * Reads sessionLocal.userId, while getCurrentGroupId reads loggedInUserId. The zone layer
     * rebuilds below pass userId.
     */
    override fun getSessionId(): Long =
        sessionLocal.userId

    override fun getVideoSessionKey(): String {
            // An empty stored name triggers a remote lookup on this read, and the result is
            // written back through setVideoSessionKey.
            var name = sessionLocal.videoSessionKey
            if (name.isEmpty()) {
                name = sessionRemote.getSessionKey(sessionLocal.loggedInUserId, sessionLocal.timeZoneId)
                sessionLocal.setVideoSessionKey(name)
            }
            return name
        }

    /**
     * Its result is the first key of the per-user settings in this class, paired with
     * AppConfig.baseUrl, so those settings are separated by both user and server.
     */
    override fun getCurrentGroupId(): Long =
        sessionLocal.loggedInUserId

    override fun incrementDriverAssignmentCount() {
        appSettingsLocal.incrementDriverAssignmentCount(getCurrentGroupId(), AppConfig.baseUrl)
    }

    override fun disableVideoOnboarding() {
        appSettingsLocal.disableVideoOnboarding(getCurrentGroupId(), AppConfig.baseUrl)
    }

    override fun isDriverFeedbackEnabled(): Boolean = appSettingsLocal.isDriverFeedbackEnabled(getCurrentGroupId(), AppConfig.baseUrl)

    // Credentials
    override fun checkCredentials(currentAppName: String, currentAppId: String, currentDevice: String): Boolean {
        // A null list of registered apps is treated as empty and gives false. A match needs appId,
        // device and name to agree on the same entry.
        for (app in sessionLocal.mobileApps2.orEmpty()) {
            if (app.appId == currentAppId && app.device == currentDevice && app.name == currentAppName) {
                return true
            }
        }
        return false
    }

    override fun isLandscape(): Boolean {
            for (app in sessionLocal.mobileApps2.orEmpty()) {
                // True as soon as any registered app's registrationId equals the stored push
                // token. No apps, or no match, gives false.
                if (app.registrationId == appSettingsLocal.pushToken) {
                    return true
                }
            }
            return false
        }

    override fun getAuthToken(): String =
        withTry { sessionLocal.timeZoneId }

    override fun setSessionToken(token: String?) {
        withTry {
            // A null token fails at the !! before the remote call, so nothing is applied. The
            // returned SessionData then goes through applySessionData, the same path setServerName
            // uses.
            val sessionData =
                sessionRemote.createSession(appSettingsLocal.appName, appSettingsLocal.getAppVersionCode(), token!!)
            applySessionData(sessionData)
        }
    }

    override fun setServerName(hash: String?) {
        withTry {
            // As in setSessionToken, a null hash stops at the !! before login. A successful login
            // goes through applySessionData.
            val sessionData = sessionRemote.login(appSettingsLocal.appName, hash!!)
            applySessionData(sessionData)
        }
    }

    override fun setErrorMessage(sid: String?) {
        withTry {
            // sid!! sits inside the inner try, so a null sid is swallowed along with the remote
            // failures and SESSION_EXPIRED is still published. An empty sid still reaches
            // renewSession but skips logoutUser.
            try {
                sessionRemote.renewSession(sessionLocal.loginToken, sid!!)
                if (sid.isNotEmpty()) {
                    sessionRemote.logoutUser(sid)
                }
            } catch (e: Exception) {
                // Remote failures are ignored; the expiry event is published regardless
            }
            eventObservable.publish(EventType.SESSION_EXPIRED)
        }
    }

    override fun setUserName(sid: String?) {
        withTry { sessionRemote.removeSession(sid!!) }
    }

    override fun setLoginToken(token: String) {
        withTry { sessionLocal.setLoginToken(token) }
    }

    /**
     * Clears every session-scoped cache (items, the local session, the
     * reports/map/zone caches), renews the [sid] if [fixdn] is set and logs
     * out a non-empty [sid].
     */
    override fun logout(sid: String?, fixdn: Boolean) {
        withTry {
            // A null sid throws at the !! before any cache is cleared. fixdn is passed on as the
            // clearAuthState flag of resetSessionCaches.
            resetSessionCaches(fixdn, sid!!)
        }
    }

    // --- Properties & state ---
    override fun setMonitoringMode(mode: Int) {
        withTry { sessionLocal.setMonitoringMode(MonitoringMode.fromInt(mode)) }
    }

    override fun incrementLaunchCount() {
        sessionLocal.incrementLaunchCount()
    }

    override fun setReportVisible(inverse: Boolean) {
        val settings = sessionLocal.mapZones
        // mapZones must hold a JSON object; any other JSON makes this cast throw, and nothing in
        // this method catches it.
        val rootCurrent = JsonParser().parse(settings) as JsonObject

        // The "e" zone map is added when missing. "m" is removed and re-added as 1 when inverse is
        // false and 0 when it is true. Example: {"m":1} with inverse true ends as {"e":{},"m":0}.
        if (!rootCurrent.has("e")) rootCurrent.add("e", JsonObject())
        rootCurrent.remove("m")
        rootCurrent.addProperty("m", if (!inverse) 1 else 0)

        // The server write comes first and nothing here catches its failure. A failed call
        // therefore leaves the local mapZones, the zone layer and the event untouched.
        itemRemote.setUserProperty(sessionLocal.loggedInUserId, rootCurrent.toString(), sessionLocal.timeZoneId)

        // Unlike changeGeoFencesVisibility, this path does not call setMapZonesChanged(true).
        sessionLocal.setMapZones(rootCurrent.toString())
        geoFenceRemote.createZonesLayer(
            sessionLocal.userId,
            sessionLocal.visibleGeoFencesMap,
            sessionLocal.pageCount,
            sessionLocal.timeZoneId,
        )
        eventObservable.publish(EventType.ZONE_VISIBILITY_UPDATE)
    }

    override fun changeGeoFencesVisibility(groupId: Long?, zoneIds: List<Long>, bounds: Boolean, inverse: Boolean, changeAll: Boolean) {
        val settings = sessionLocal.mapZones
        // As in setReportVisible, mapZones must parse to a JSON object. Missing "e", "m" and "go"
        // are filled in. An existing "m" is kept, so inverse sets the mode only when none was
        // stored.
        val rootCurrent = JsonParser().parse(settings) as JsonObject

        // Initialize structures if they don't exist
        if (!rootCurrent.has("e")) rootCurrent.add("e", JsonObject())
        if (!rootCurrent.has("m")) rootCurrent.addProperty("m", if (inverse) 0 else 1)
        // Create new entries for group/items of geo-fence, if needed
        if (!rootCurrent.has("go")) rootCurrent.add("go", JsonObject())

        if (rootCurrent.has("e")) {
            val rootZones = rootCurrent.getAsJsonObject("e")

            // The zone map is rebuilt into zoneNewRoot instead of being edited in place. Entries
            // whose flags end at 0 are dropped simply by not copying them.
            val zoneNewRoot = JsonObject()

            // Add all group's zones end toggle explicit zones
            val listIds: MutableList<Long> = ArrayList(zoneIds)

            // The bit this call sets or clears: 2 when inverse is true, 1 otherwise. A stored
            // entry's value can carry both bits.
            val isInverse = if (inverse) 2 else 1

            // Go over all zones
            for (entry in rootZones.entrySet()) {
                // Each key must have the form "groupId_zoneId" with numeric parts. A key without
                // an underscore, or with a non-numeric part, throws here and ends the method
                // before any write.
                val names = entry.key.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val gId = names[0].toLong()
                val zoneId = names[1].toLong()
                var visFlags = entry.value.asInt
                // If group eq. to provided parameter
                if (groupId != null && gId == groupId) {
                    // Only entries of the given group whose zone is in zoneIds change. With bounds
                    // the bit is set, without it the bit is cleared, and changeAll clears every
                    // bit. Example: value 3 with inverse true (bit 2) and bounds false gives 3 and
                    // not 2 = 1, which is kept. Value 2 gives 0, which is dropped.
                    if (listIds.remove(zoneId)) {
                        visFlags = if (!changeAll) {
                            if (bounds) visFlags or isInverse else visFlags and isInverse.inv()
                        } else {
                            0
                        }
                    }
                }
                if (visFlags != 0) {
                    zoneNewRoot.addProperty(entry.key, visFlags)
                }
            }

            // In case we changed all group's zones visibility, add rest items to JSON
            if (bounds && groupId != null) {
                // Ids still in listIds had no existing entry for the group, so they get a new
                // entry holding only the current mode bit. With a null groupId no entry is added.
                for (zoneId in listIds) {
                    // Example: groupId 5 and leftover zone 12 give key "5_12", with value 2 when
                    // inverse is true.
                    val key = "$groupId" + "_" + zoneId
                    zoneNewRoot.addProperty(key, isInverse)
                }
            }
            rootCurrent.remove("e")
            rootCurrent.add("e", zoneNewRoot)
        }

        // The order matches setReportVisible: server first, then the changed flag and local JSON,
        // then the layer rebuild and ZONE_VISIBILITY_UPDATE. A failing server call stops all the
        // rest.
        itemRemote.setUserProperty(sessionLocal.loggedInUserId, rootCurrent.toString(), sessionLocal.timeZoneId)

        sessionLocal.setMapZonesChanged(true)
        sessionLocal.setMapZones(rootCurrent.toString())
        geoFenceRemote.createZonesLayer(
            sessionLocal.userId,
            sessionLocal.visibleGeoFencesMap,
            sessionLocal.pageCount,
            sessionLocal.timeZoneId,
        )
        eventObservable.publish(EventType.ZONE_VISIBILITY_UPDATE)
    }

    // --- Sync / units ---
    override fun getVisibleUnitIds(showAllUnits: Boolean, forceReload: Boolean): List<Long> {
        return withTry { sessionLocal.getUnits(showAllUnits, forceReload) }
    }

    override fun updateFavorites(units: List<Long>, add: Boolean) {
        withTry { sessionLocal.setVisibleUnits(units, add) }
    }

    override fun clearUserData() {
        // Only a remote removeUnit call with the logged-in user id. No local store is touched
        // here.
        itemRemote.removeUnit(sessionLocal.loggedInUserId, sessionLocal.timeZoneId)
    }

    override fun getCurrentUser(): AppUser? =
        withTry {
            // Settings takes its values by position, so this argument order must follow its
            // constructor. The values mix sessionLocal fields, per-user app settings and the
            // current AppConfig.baseUrl.
            AppUser(
                sessionLocal.timeZone,
                sessionLocal.userName,
                Settings(
                    sessionLocal.loggedInUserId,
                    sessionLocal.timeZoneId,
                    sessionLocal.unitCount,
                    sessionLocal.isGroupUnitsEnabled,
                    appSettingsLocal.isClusteringAlreadyChanged(),
                    sessionLocal.isUnitIconEnabled,
                    sessionLocal.isUnitNameEnabled,
                    sessionLocal.isGeofencesInsteadAddress,
                    sessionLocal.isGeofencesEnabled,
                    sessionLocal.isGoogleTrafficEnabled,
                    sessionLocal.isVisible,
                    appSettingsLocal.getRingtoneId(),
                    appSettingsLocal.getBlockScreenMode(),
                    appSettingsLocal.isNotificationEventsInHistoryShown(getCurrentGroupId(), AppConfig.baseUrl),
                    AppConfig.baseUrl,
                    sessionLocal.isDriverNameEnabled,
                    sessionLocal.isTraceEnabled,
                    appSettingsLocal.getDarkMode(),
                ),
                sessionLocal.loggedInUserId,
            )
        }

    override fun getGroupUnitIds(showAll: Boolean): List<Long> {
        return withTry {
            val groupIds = sessionLocal.getUnitIdsFiltered(showAll)
            groupIds
        }
    }

    override fun getSelectedUnitInfo(): Pair<Long, String>? {
            return sessionLocal.currentUnit
        }

    override fun getSelectedUnit(): AppUnit? {
            val unit = sessionLocal.unit
            // A missing stored unit gives null. Otherwise the unit is converted using the
            // session's time zone id, measure unit, current unit snapshot, registration flag and
            // display options.
            return unit?.let {
                it.toAppUnit(
                    sessionLocal.timeZoneId,
                    sessionLocal.measureUnit,
                    sessionLocal.currentUnitSnapshot,
                    sessionLocal.isRegistered,
                    sessionLocal.unitDisplayOptions,
                )
            }
        }

    // --- Server time / misc ---
    override fun getServerTime(): ServerTime =
        withTry {
            // Built from the current unit's snapshot. getServerTimeAt reads the snapshot of a
            // given unit id instead.
            val snapshot = sessionLocal.currentUnitSnapshot
            val serverTime = ServerTime(snapshot.seconds, snapshot.timeZone)
            serverTime
        }

    override fun getServerTimeAt(unitId: Long): ServerTime {
        return withTry {
            val id: Long = unitId
            val snapshot = sessionLocal.getUnitSnapshot(id)
            val serverTime = ServerTime(snapshot.seconds, snapshot.timeZone)
            serverTime
        }
    }

    /**
     * The value of sessionLocal.isBeta is what isSignedIn returns, through withTry.
     */
    private fun checkSessionValid(): Boolean = sessionLocal.isBeta

    /**
     * Null when nothing is stored for this user and server. setUnitCardConfig saves with the same
     * two keys.
     */
    override fun getUnitCardConfig(): UnitCardConfigurationDomain? =
        appSettingsLocal.getUnitCardConfig(getCurrentGroupId(), AppConfig.baseUrl)?.toDomainModel()

    override fun setUnitCardConfig(unitCardConfiguration: UnitCardConfigurationDomain, isFirstRun: Boolean) {
        appSettingsLocal.saveUnitCardConfig(
            getCurrentGroupId(),
            AppConfig.baseUrl,
            unitCardConfiguration.toDataModel(),
            isFirstRun,
        )
    }

    override fun setFirstRun(isFirstRun: Boolean) {
        appSettingsLocal.setBooleanFlag(getCurrentGroupId(), AppConfig.baseUrl, isFirstRun)
    }

    override fun disableVideoFeedback() {
        appSettingsLocal.disableVideoFeedback(getCurrentGroupId(), AppConfig.baseUrl)
    }

    // Helper function to apply session data
    private fun applySessionData(sessionData: SessionData) {
        // Hosting unit ids are sent as mobile access only when the mobile list was never set. An
        // existing mobile list, even an empty one, is left alone.
        if (sessionData.user.property.mobileMonitoringUnitIds == null && sessionData.user.property.hostingMonitoringUnitIds != null) {
            itemRemote.updateUnitAccess(
                sessionData.user.id,
                sessionData.user.property.hostingMonitoringUnitIds!!,
                sessionData.sessionId,
            )
        }

        if (sessionData.user.property.newMonitoringMode == MonitoringMode.NOT_SET) {
            // A mode is picked only when none is set. Hosting users get WEB. Others get ALL with
            // at most 20 units and MANUAL above that, so 20 units give ALL and 21 give MANUAL. The
            // choice is written into sessionData, so the ALL branch below and saveSession see it,
            // and it is also sent to the server.
            val mode: MonitoringMode = if (sessionData.user.property.isHosting) {
                MonitoringMode.WEB
            } else {
                if (itemRemote.getUnitsBySid(sessionData.sessionId).size <= 20) {
                    MonitoringMode.ALL
                } else {
                    MonitoringMode.MANUAL
                }
            }
            analyticsApi.postEvent(
                "list_mode",
                "list_mode_param",
                MonitoringMode.toAnalyticsString(mode),
            )
            sessionData.user.property.newMonitoringMode = mode
            itemRemote.setMonitoringMode(mode, sessionData.user.id, sessionData.sessionId)
        }

        // Handle base URL
        sessionData.baseUrl?.let { url ->
            if (url.isNotEmpty()) {
                // A null or empty URL keeps the previous AppConfig.baseUrl. A new URL changes the
                // key of every setting read through AppConfig.baseUrl afterwards.
                AppConfig.baseUrl = url
            }
        }

        // Video API URL, or the default one when the session has none
        val videoApiUrl = sessionData.videoApiUrl
        if (!videoApiUrl.isNullOrEmpty()) {
            AppConfig.videoApiUrl = videoApiUrl
        } else {
            AppConfig.videoApiUrl = AppConfig.defaultVideoApiUrl
        }

        AlertConfig.ajaxVersion = sessionData.ajaxVersion
        AlertConfig.localVersion = sessionData.localVersion

        val isHosting = AlertConfig.isHosting
        if (!isHosting) {
            val host = sessionData.gisGeocode?.takeIf { it.isNotEmpty() } ?: "https://geocode-maps.example"
            AppConfig.gisGeocodeUrl = host + "/" + URI(sessionData.baseUrl ?: AppConfig.baseUrl).host + "/gis_geocode"
        }
        sessionData.gisRender?.let { url ->
            if (url.isNotEmpty()) {
                AppConfig.gisRenderUrl = url
            }
        }

        // User service flags
        ViewState.isDataComplete = sessionData.user.userServicesData.isDashboardAvailable
        // Each ViewState field is overwritten from the service flag on its own line, replacing any
        // value left from an earlier session. Keep each pairing when flags are added or moved.
        ViewState.isRefreshing = sessionData.user.userServicesData.isGoogleServicesAvailable
        ViewState.cachedOnly = sessionData.user.userServicesData.isOwnGoogleServicesAvailable
        ViewState.isTracksVisible = sessionData.user.userServicesData.isReportsAvailable
        ViewState.isCacheValid = sessionData.user.userServicesData.isGeoFencesAvailable
        ViewState.isSyncEnabled = sessionData.user.userServicesData.isDriversAvailable
        ViewState.isLocked = sessionData.user.userServicesData.isNotificationsLimitReached
        ViewState.isPremium = sessionData.user.userServicesData.isNotificationsAvailable
        ViewState.isInitialLoaded = sessionData.user.userServicesData.isPushAvailable
        ViewState.isZoomed = sessionData.user.userServicesData.isNotificationsLeaseControlAvailable
        ViewState.isLegendVisible = sessionData.user.userServicesData.isNotificationsTriggerAlarm
        ViewState.isRouteLoaded = sessionData.user.userServicesData.isNotificationsTriggerParamsInMsg
        ViewState.isFollowing = sessionData.user.userServicesData.isNotificationsTriggerGeoFence
        ViewState.showAltitude = sessionData.user.userServicesData.isNotificationsTriggerSpeed
        ViewState.isNotificationsActionEvent = sessionData.user.userServicesData.isNotificationsActionEvent
        ViewState.isSliderEnabled = sessionData.user.userServicesData.isNotificationsActionMobileApp
        ViewState.isDebug = sessionData.user.userServicesData.isSensorsAvailable
        ViewState.unitNames = sessionData.user.userServicesData.allAllowedServices
        ViewState.isReportsLoaded = sessionData.user.userServicesData.isLocatorAvailable
        ViewState.isMapReady = sessionData.user.userServicesData.isVideoAvailable
        ViewState.isTrackLayerReady = sessionData.user.userServicesData.isVideoBillingAvailable
        // These four fields come from sessionLocal and sessionRemote, not from the service flags.
        // isPinned and isRouteMode both take the negation of isDarkMode.
        ViewState.isSyncing = !sessionLocal.isLoggedIn
        ViewState.isPinned = !sessionLocal.isDarkMode
        ViewState.isRouteSearch = sessionRemote.isSessionValid()
        ViewState.isRouteMode = !sessionLocal.isDarkMode

        // In ALL mode the server access list is refreshed: by units when
        // appSettingsLocal.isDebugMode() is true, and by groups otherwise. A list is written only
        // when it holds at most 20 units and differs from the stored one. "list_add" is posted
        // only when a previous list existed.
        if (sessionData.user.property.newMonitoringMode == MonitoringMode.ALL) {
            if (appSettingsLocal.isDebugMode()) {
                val unitList = itemRemote.getUnitsBySid(sessionData.sessionId)
                if (unitList.size <= 20) {
                    val oldUnitList = sessionData.user.property.mobileMonitoringUnitIds ?: emptyList()
                    val unitIds = unitList.map { it.id }
                    if (oldUnitList != unitIds) {
                        sessionData.user.property.mobileMonitoringUnitIds = unitIds
                        if (oldUnitList.isNotEmpty()) {
                            analyticsApi.postEvent("list_add")
                        }
                        itemRemote.updateUnitsAccess(
                            sessionData.user.property.mobileMonitoringUnitIds!!,
                            sessionData.user.id,
                            sessionData.sessionId,
                        )
                    }
                }
            } else {
                // Maps each group id to its unit ids. The 20-unit limit counts distinct units
                // across all groups. Example: groups 1 → [10, 11] and 2 → [11, 12] give {10, 11,
                // 12}, size 3.
                val groupsList = itemRemote.getGroups(sessionData.sessionId).associate { group ->
                    group.id to group.unitIds
                }
                val unitsList = groupsList.values.flatten().toSet()
                if (unitsList.size <= 20) {
                    val oldGroupList = sessionData.user.property.mobileMonitoringGroupIds ?: emptyMap()
                    if (oldGroupList != groupsList) {
                        sessionData.user.property.mobileMonitoringGroupIds = groupsList
                        if (oldGroupList.isNotEmpty()) {
                            analyticsApi.postEvent("list_add")
                        }
                        itemRemote.saveGroupUnits(
                            sessionData.user.property.mobileMonitoringGroupIds!!,
                            sessionData.user.id,
                            sessionData.sessionId,
                        )
                    }
                }
            }
        }
        // Persist the session together with the user's groups
        val groupList = itemRemote.getGroups(sessionData.sessionId)
        // saveSession runs after every change above, so the stored session holds the picked mode
        // and the updated unit or group lists.
        sessionLocal.saveSession(sessionData, groupList)

        // A server ringtone id of null or 0 is ignored. A nonzero id is applied only when the
        // local ringtone is still unset, so an existing local choice is kept.
        if (sessionData.user.property.ringtoneId != null && sessionData.user.property.ringtoneId != 0) {
            if (appSettingsLocal.isRingtoneIdUnset()) {
                sessionData.user.property.ringtoneId?.let { appSettingsLocal.setRingtoneId(it) }
            }
        }

        // Any failure in provider detection or in posting is printed and swallowed. The session is
        // already saved at this point, so applySessionData still returns normally.
        try {
            val geoDataSource = sessionData.user.property.geoDataSource ?: ""
            analyticsApi.postEvent(
                "geodata_source",
                "source",
                MapProviderMatcher.detectProvider(geoDataSource),
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setTrackSettings(trackSettings: String) {
        appSettingsLocal.setTrackSettings(getCurrentGroupId(), AppConfig.baseUrl, trackSettings)
    }

    override fun getTrackSettings(): String? =
        appSettingsLocal.getTrackSettings(getCurrentGroupId(), sessionLocal.currency)

    override fun isSplitView(): Boolean =
        appSettingsLocal.isCardFavorite(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setCheckedNotificationName(checkedNotificationName: String) {
        appSettingsLocal.setCheckedNotificationName(getCurrentGroupId(), sessionLocal.currency, checkedNotificationName)
    }

    override fun getTracksOnHistoryClickCount(): Int =
        appSettingsLocal.getTracksOnHistoryClickCount(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setNotificationTab(tab: Int) {
        appSettingsLocal.setNotificationTab(getCurrentGroupId(), sessionLocal.currency, tab)
    }

    override fun getPageIndex(): Int =
        sessionLocal.port

    override fun getLaunchCount(): Int =
        sessionLocal.launchCount

    override fun getUnitIndex(groupId: Long): Int {
        return sessionLocal.getUnitFlags(groupId)
    }

    override fun getUnitLabel(unitId: Long, unitsIds: LongArray): String {
        return withTry {
            val id = unitId
            // A remote token is requested for this unit and the given unit ids. The returned URL
            // carries it as the t parameter.
            val getSessionForUnits = sessionRemote.getSessionForUnits(id, unitsIds, sessionLocal.timeZoneId)

            val newUnitServerUrl: String

            if (AlertConfig.isHosting) {
                newUnitServerUrl = AppConfig.baseUrl
            } else if (AlertConfig.isLocalServer) {
                newUnitServerUrl = AppConfig.hostUrl
            } else {
                val domain = extractDomain(AppConfig.baseUrl)
                newUnitServerUrl = "https://hosting.example.$domain"
            }

            "$newUnitServerUrl/locator/index.html?t=$getSessionForUnits"
        }
    }

    private fun extractDomain(url: String): String {
        try {
            val uri = URL(url)
            val host = uri.host
            val domain = host.split(".").last()
            return domain
        } catch (e: MalformedURLException) {
            return "com"
        }
    }

    override fun setFirstVideoClickTime(time: Long) {
        appSettingsLocal.setFirstVideoClickTime(getCurrentGroupId(), AppConfig.baseUrl, time)
    }

    override fun getFirstVideoClickTime(): Long =
        appSettingsLocal.getFirstVideoClickTime(getCurrentGroupId(), AppConfig.baseUrl)

    override fun isTracksOnHistoryOnboardingEnabled(): Boolean =
        appSettingsLocal.isTracksOnHistoryOnboardingEnabled(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setInfoTooltipShown(isShown: Boolean) {
        appSettingsLocal.setInfoTooltipShown(getCurrentGroupId(), AppConfig.baseUrl, isShown)
    }

    override fun setFocusUnitId(focusedUnitId: Long) {
        // Stored under the base URL alone, with no user id. getSelectedGroupId reads getLong with
        // the same key.
        appSettingsLocal.setLong(AppConfig.baseUrl, focusedUnitId)
    }

    override fun isMapVisible(): Boolean =
        sessionLocal.isPremium

    /**
     * True only when groupIds is non-null and has at least one entry.
     */
    override fun isGuest(): Boolean =
        sessionLocal.groupIds.isNullOrEmpty().not()

    override fun setWindowSize(tab: Pair<Int, Int>) {
        // The grid size is stored without any user or server key.
        appSettingsLocal.setGridSize(tab)
    }

    override fun getWindowSize(): Pair<Int, Int> =
        appSettingsLocal.getGridSize()

    override fun setLastTracksOnHistoryFeedbackTime(time: Long) {
        appSettingsLocal.setLastTracksOnHistoryFeedbackTime(getCurrentGroupId(), AppConfig.baseUrl, time)
    }

    override fun isVideoFeedbackEnabled(): Boolean =
        appSettingsLocal.isVideoFeedbackEnabled(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setAddUnitsIfMonitoringListEmpty(enabled: Boolean) {
        sessionLocal.setAddUnitsIfMonitoringListEmpty(enabled)
    }

    override fun setLogEnablingOfDriverNamesOnMap(enabled: Boolean) {
        sessionLocal.setLogEnablingOfDriverNamesOnMap(enabled)
    }

    override fun getLastVideoFeedbackTime(): Long =
        appSettingsLocal.getLastVideoFeedbackTime(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setLastVideoFeedbackTime(time: Long) {
        appSettingsLocal.setLastVideoFeedbackTime(getCurrentGroupId(), AppConfig.baseUrl, time)
    }

    override fun setLastDriverFeedbackTime(time: Long) {
        appSettingsLocal.setLastDriverFeedbackTime(getCurrentGroupId(), AppConfig.baseUrl, time)
    }

    override fun setTrackingEnabled(isEnabled: Boolean) {
        // Stored under the base URL alone. isBlocked reads isFlagSet with the same key.
        appSettingsLocal.setFlag(AppConfig.baseUrl, isEnabled)
    }

    override fun isTracksOnHistoryFeedbackEnabled(): Boolean =
        appSettingsLocal.isTracksOnHistoryFeedbackEnabled(getCurrentGroupId(), AppConfig.baseUrl)

    // Extended settings
    override fun setTrackCardConfig(trackCardConfiguration: TrackCardConfigurationDomain) {
        appSettingsLocal.saveTrackCardConfig(getCurrentGroupId(), AppConfig.baseUrl, trackCardConfiguration.toDataModel())
    }

    /**
     * When nothing is stored, a COLLAPSED configuration with both flags false is returned, and it
     * is not saved.
     */
    override fun getTrackCardConfig(): TrackCardConfigurationDomain =
        appSettingsLocal.getTrackCardConfig(getCurrentGroupId(), AppConfig.baseUrl)?.toDomainModel()
            ?: TrackCardConfigurationDomain(
                TrackCardConfigurationDomain.State.COLLAPSED,
                false,
                false,
            )

    override fun disableTracksOnHistoryOnboarding() = appSettingsLocal.disableTracksOnHistoryOnboarding(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setMenuItems(items: List<NavigationMenuItem>) {
        // With no stored menu, nothing is saved and no event is sent. A stored item changes only
        // when its id appears in items, and then takes that item's visibility and position. Ids
        // that are not already stored are ignored, and the first match wins when items repeats an
        // id.
        val oldItems = appSettingsLocal.getNavigationMenu(getCurrentGroupId(), AppConfig.baseUrl) ?: return

        oldItems.forEach { oldItem ->
            val newItem = items.find { it.id == oldItem.id }
            newItem?.let {
                oldItem.isVisible = it.isVisible
                oldItem.position = it.position
            }
        }

        appSettingsLocal.saveNavigationMenuItems(getCurrentGroupId(), AppConfig.baseUrl, oldItems)
        eventObservable.publish(EventType.MENU_UPDATED)
    }

    override fun getMenuItems(): List<NavigationMenuItem> =
        appSettingsLocal.getNavigationMenuItems(getCurrentGroupId(), AppConfig.baseUrl).toDomain()

    override fun disableDriverFeedback() = appSettingsLocal.disableDriverFeedback(getCurrentGroupId(), AppConfig.baseUrl)

    override fun hideMenu() {
        // The id set merges the units from getUnits(false, true) with the group ids, and being a
        // set it drops duplicates. The item load receives the unit list separately, through a
        // second getUnits call with the same arguments.
        val unitIds =
            sessionLocal.getUnits(false, true).toMutableSet().apply { addAll(sessionLocal.groupIds.orEmpty()) }
        val response = itemRemote.loadItemsData(
            sessionLocal.loggedInUserId,
            sessionLocal.groupIds,
            sessionLocal.getUnits(false, true),
            sessionLocal.timeZoneId,
            !sessionLocal.isMuted,
        )
        // Runs after loadItemsData, so the load uses the unit list read before this update.
        updateFavorites(unitIds.toList(), false)
        var units: List<UnitData> = ArrayList()
        // A response without AVL_UNIT saves an empty unit list. UNIT_UPDATE is published in both
        // cases.
        if (response.containsKey(ObjectType.AVL_UNIT)) {
            @Suppress("UNCHECKED_CAST")
            units = response[ObjectType.AVL_UNIT] as List<UnitData>
        }
        itemLocal.saveUnitsForIds(units, emptyList())
        eventObservable.publish(EventType.UNIT_UPDATE)
    }

    override fun incrementVideoClickCount() {
        appSettingsLocal.incrementVideoClickCount(getCurrentGroupId(), AppConfig.baseUrl)
    }

    override fun disableIndicatorsAndSensorsBanner() {
        appSettingsLocal.disableIndicatorsAndSensorsBanner(getCurrentGroupId(), AppConfig.baseUrl)
    }

    override fun disableTracksOnHistoryFeedback() {
        appSettingsLocal.disableTracksOnHistoryFeedback(getCurrentGroupId(), AppConfig.baseUrl)
    }

    override fun getVisibleGeoFencesByParent(): HashMap<Long, List<Long>> =
        sessionLocal.visibleGeoFencesByParent

    override fun getInfoSections(): List<InfoSectionItem> {
            // Stored sections take priority. The list parsed from AlertConfig.configJson is used,
            // and saved, only when nothing is stored for this user and server.
            val updateList = appSettingsLocal.getInfoSectionItems(getCurrentGroupId(), AppConfig.baseUrl).toMutableList()
            val updInfo = ArrayList<InfoSectionItemData>()
            try {
                // Expects a JSON array of single-key objects whose value holds the booleans
                // "hidden" and "is_open". Example: [{"map":{"hidden":false,"is_open":true}}] gives
                // a section "map" that is open and visible. A parse error is printed, and sections
                // parsed before it are kept.
                JsonParser().parse(AlertConfig.configJson)
                    .asJsonArray.forEach {
                        val name = it.asJsonObject.keySet().first()
                        val isVisible = !it.asJsonObject.get(name)
                            .asJsonObject.get("hidden").asBoolean
                        val isOpen = it.asJsonObject.get(name)
                            .asJsonObject.get("is_open").asBoolean
                        updInfo.add(InfoSectionItemData(name, isOpen, isVisible))
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (updateList.isEmpty()) {
                appSettingsLocal.saveInfoSectionItems(getCurrentGroupId(), AppConfig.baseUrl, updInfo)
                return updInfo.toDomain()
            }
            return updateList.toDomain()
        }

    override fun setInfoSections(items: List<InfoSectionItem>) {
        appSettingsLocal.saveInfoSectionItems(getCurrentGroupId(), AppConfig.baseUrl, items.toData())
    }

    override fun incrementTracksOnHistoryClickCount() {
        appSettingsLocal.incrementTracksOnHistoryClickCount(getCurrentGroupId(), AppConfig.baseUrl)
    }

    /**
     * Reads isCardStarred. applySessionData and isExpired instead read
     * appSettingsLocal.isDebugMode, which is a separate call.
     */
    override fun isDebugMode(): Boolean =
        appSettingsLocal.isCardStarred(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getCheckedNotificationName(): String =
        appSettingsLocal.getCheckedNotificationName(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getUserMoveDuration(): Long =
        sessionLocal.userMoveDuration

    override fun isExpired(): Boolean =
        appSettingsLocal.isDebugMode()

    override fun getNotificationTab(): Int =
        appSettingsLocal.getNotificationTab(getCurrentGroupId(), sessionLocal.currency)

    override fun getVideoClickCount(): Int =
        appSettingsLocal.getVideoClickCount(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getSelectedGroupId(): Long =
        appSettingsLocal.getLong(AppConfig.baseUrl)

    override fun getGprsDuration(): Long? =
        sessionLocal.gprsDuration

    override fun getFavoriteGroupId(): Long? =
        sessionLocal.primaryGroupId

    override fun resetAll() = appSettingsLocal.clearNavigationSettings(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getDriverAssignmentCount(): Int =
        appSettingsLocal.getDriverAssignmentCount(getCurrentGroupId(), AppConfig.baseUrl)

    override fun isSignedIn(): Boolean =
        withTry { checkSessionValid() }

    /**
     * clearAll takes no user or server key, unlike resetAll, which clears navigation settings for
     * the current user and server.
     */
    override fun refreshSession() = appSettingsLocal.clearAll()

    override fun setReportProperties(reportExecutionProperties: ReportExecutionPropertiesDomain) {
        appSettingsLocal.saveReportProperties(getCurrentGroupId(), AppConfig.baseUrl, reportExecutionProperties.toDataModel())
    }

    override fun getReportProperties(): ReportExecutionPropertiesDomain? =
        appSettingsLocal.getReportProperties(getCurrentGroupId(), AppConfig.baseUrl)?.toDomainModel()

    override fun getVisibleGeoFencesInGroups(): HashMap<Long, List<Long>> =
        sessionLocal.visibleGeoFencesInGroups

    override fun isClusteringAlreadyChanged(): Boolean =
        appSettingsLocal.isClusteringAlreadyChanged()

    override fun getMonitoringMode(): Int =
        sessionLocal.monitoringMode.mode

    override fun isOpenedFromMap(): Boolean =
        sessionLocal.isGeofenceEnabled

    override fun isIndicatorsAndSensorsBannerEnabled(): Boolean =
        appSettingsLocal.isIndicatorsAndSensorsBannerEnabled(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setMonitoringTab(tab: MonitoringCardSettingsDomain.Tab) {
        sessionLocal.setSelectedTab(tab.name)
    }

    override fun getMonitoringTab(): MonitoringCardSettingsDomain.Tab =
        sessionLocal.selectedTab?.let { MonitoringCardSettingsDomain.Tab.valueOf(it) }
            ?: MonitoringCardSettingsDomain.Tab.MONITORING

    override fun setMonitoringSettings(settings: MonitoringCardSettingsDomain) {
        appSettingsLocal.saveMonitoringSettings(getCurrentGroupId(), AppConfig.baseUrl, settings.toDataModel())
    }

    override fun getMonitoringSettings(): MonitoringCardSettingsDomain {
            ViewState.isReadyAndDataComplete
            val settings = appSettingsLocal.getMonitoringSettings(getCurrentGroupId(), AppConfig.baseUrl)
            if (settings != null) {
                // Stored state and tab names must match enum constants, or valueOf throws. SUMMARY
                // follows ViewState.isReadyAndDataComplete: it is appended once when the flag is
                // true and missing, and removed when the flag is false. The adjusted list is
                // returned but not saved.
                val originalTabs = settings.tabs.map { MonitoringCardSettingsDomain.Tab.valueOf(it) }
                val newTabsList =
                    if (ViewState.isReadyAndDataComplete) {
                        if (originalTabs.contains(MonitoringCardSettingsDomain.Tab.SUMMARY)) {
                            originalTabs
                        } else {
                            originalTabs.plus(MonitoringCardSettingsDomain.Tab.SUMMARY)
                        }
                    } else {
                        originalTabs.filterNot { it == MonitoringCardSettingsDomain.Tab.SUMMARY }
                    }
                return MonitoringCardSettingsDomain(
                    settings.unitsShown,
                    MonitoringCardSettingsDomain.State.valueOf(settings.state),
                    newTabsList,
                )
            }
            // Default for a user with no stored settings: unitsShown from isExpired(),
            // HALF_EXPANDED, and MONITORING, plus SUMMARY only when the flag is true.
            return MonitoringCardSettingsDomain(
                isExpired(),
                MonitoringCardSettingsDomain.State.HALF_EXPANDED,
                listOfNotNull(
                    MonitoringCardSettingsDomain.Tab.MONITORING,
                    MonitoringCardSettingsDomain.Tab.SUMMARY.takeIf { ViewState.isReadyAndDataComplete },
                ),
            )
        }

    override fun disableIconsPromo() = appSettingsLocal.clearCardState(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getLastDriverFeedbackTime(): Long =
        appSettingsLocal.getLastDriverFeedbackTime(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getLastTracksOnHistoryFeedbackTime(): Long =
        appSettingsLocal.getLastTracksOnHistoryFeedbackTime(getCurrentGroupId(), AppConfig.baseUrl)
    /**
     * Builds a new map with the same keys. The list casts are unchecked at runtime, so a wrong
     * element type passes here and fails only where an element is used.
     */
    override fun getVideoUnits(): Map<Long, VideoUnit> =
        sessionLocal.videoUnitsMap.mapValues {
            VideoUnit(
                it.value.videoCommands as List<String>?,
                it.value.videoSettings as List<Triple<Int, Int, String>>?,
            )
        }
    override fun canChangePassword(): Boolean =
        sessionLocal.canChangePassword()
    override fun isLogEnablingOfDriverNamesOnMap(): Boolean =
        sessionLocal.isLogEnablingOfDriverNamesOnMap()
    override fun isTrialMode(): Boolean =
        appSettingsLocal.hasCardValue(getCurrentGroupId(), AppConfig.baseUrl)
    override fun isBlocked(): Boolean =
        appSettingsLocal.isFlagSet(AppConfig.baseUrl)
    override fun isVideoOnboardingEnabled(): Boolean =
        appSettingsLocal.isVideoOnboardingEnabled(getCurrentGroupId(), AppConfig.baseUrl)

    override fun getFirstTracksOnHistoryClickTime(): Long =
        appSettingsLocal.getFirstTracksOnHistoryClickTime(getCurrentGroupId(), AppConfig.baseUrl)

    override fun setFirstTracksOnHistoryClickTime(time: Long) {
        appSettingsLocal.setFirstTracksOnHistoryClickTime(getCurrentGroupId(), AppConfig.baseUrl, time)
    }

    private fun resetSessionCaches(clearAuthState: Boolean, forExpired: String) {
        // The login token is read before sessionLocal.reset(), so renewSession gets the value held
        // before the reset.
        val region = sessionLocal.loginToken
        // Local caches are cleared before any remote call, so a throwing renew or logout still
        // leaves them empty. An empty forExpired skips logoutUser.
        itemLocal.clear()
        sessionLocal.reset()
        reportsLocal.clear()
        gisLocal.clearCache()
        geoFenceLocal.clearAll()
        if (clearAuthState) sessionRemote.renewSession(region, forExpired)
        if (forExpired.isNotEmpty()) sessionRemote.logoutUser(forExpired)
    }
}
