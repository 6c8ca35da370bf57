package app.monitoring2

import app.access2.ObjectType
import app.monitoring.AppSettings
import app.monitoring.VideoUnit
import app.util3.ServerTime2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UserPropertyData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.local.preferences.SessionPreferences
import com.jalberix.wialon.local.session.MonitoringEntity
import java.util.HashMap
import java.util.Locale
import java.util.SimpleTimeZone
import layers.MapLayerType

/**
 * Local store of the logged-in session. Scalar values live in [preferences]; the monitoring list
 * (units and groups, hosted or mobile) lives in the monitoring table behind [monitoringUpdater].
 * Several AppSettings names do not say what they hold; each member notes the value it returns.
 */
class LocalDataRepository(
    private val preferences: SessionPreferences,
    private val monitoringUpdater: MonitoringUpdater,
) : AppSettings {

    // ---- session identity ----

    /** The session id (sid). */
    override fun getTimeZoneId(): String = preferences.sid

    /** The user id. */
    override fun getLoggedInUserId(): Long = preferences.userId

    /** The id of the user's account resource. */
    override fun getUserId(): Long = preferences.unitId

    /** The selected unit, or 0 when none is selected. */
    override fun getAccountId(): Long = preferences.selectedUnitId ?: 0L

    /** The user id that mobile-app notification actions list. */
    override fun getDeviceId(): Long = preferences.userId

    /** The selected unit, or null when none is selected. */
    override fun getOwnerId(): Long? = preferences.selectedUnitId

    /** The GIS session id. */
    override fun getSessionId(): String = preferences.gisSid

    /** The login token. */
    override fun getLoginToken(): String = preferences.token

    /** The video service token; empty until one has been stored. */
    override fun getVideoSessionKey(): String = preferences.videoSessionKey

    /** The user's e-mail. */
    override fun getUserName(): String = preferences.userEmail.orEmpty()

    /** The user name. */
    override fun getTimeZone(): String = preferences.userName

    /** The language sent to the server. */
    override fun getTheme(): String = preferences.language

    /** Stores the geofence visibility JSON. */
    override fun setMapZones(zones: String) {
        preferences.mapZones = zones
    }

    /** The user's measure system. */
    override fun getMeasureUnit(): Int = preferences.measureUnit

    /** The screen density level sent with the render locale. */
    override fun getRefreshInterval(): Int = preferences.screenDensityLevel

    /** The user's time zone in the server's format. */
    override fun getTimeZoneInServerFormat(): Int = preferences.timeZoneInServerFormat

    /** Flags of the geofence layer: 0x1 shows geofence names, 0x2 groups geofences. */
    override fun getPageCount(): Int =
        (if (preferences.isZoneNamesShown) ZONES_LAYER_NAMES else 0) or
            (if (preferences.isZonesGrouped) ZONES_LAYER_GROUPED else 0)

    /** The measure system of the account resource. */
    override fun getPort(): Int = preferences.unitLayer

    /** Stores the first day of the week. */
    override fun setFirstWeekDay(day: Int) {
        preferences.firstWeekDay = day
    }

    /** How often the app was launched in this session store. */
    override fun getLaunchCount(): Int = preferences.launchCount

    /** The server hash of notifications: the server address hash on a local server, else 0. */
    override fun getUnitsPerPage(): Int = if (isNightMode()) getCurrency().hashCode() else 0

    /** The current server time in seconds. */
    override fun getServerTime(): Long = preferences.getServerTime()

    /** The time messages were last synchronised. */
    override fun getSessionStartTime(): Long = preferences.lastUserRefreshTime

    /** Seconds after which a unit stops counting as moving. */
    override fun getUserMoveDuration(): Long = preferences.userMoveDuration

    /** The access rights to the account resource. */
    override fun getLastUpdateTime(): Long? = preferences.getUnitTimeOffset()

    override fun getLastSyncTime(): Long = preferences.lastUserRefreshTime

    override fun setLastSyncTime(value: Long) {
        preferences.lastUserRefreshTime = value
    }

    /** The server address. */
    override fun getChartUrl(): String = preferences.baseUrl

    /** The server address. */
    override fun getCurrency(): String = preferences.baseUrl

    /** The language code sent with report renders. */
    override fun getReportProperties(): String = preferences.language

    /** The geofence visibility JSON, an empty object when none is stored. */
    override fun getMapZones(): String = preferences.mapZones ?: "{}"

    /** The name of the monitoring card tab. */
    override fun getSelectedTab(): String? = preferences.selectedTab

    override fun setSelectedTab(tab: String) {
        preferences.selectTab(tab)
    }

    /** Stores the login token. */
    override fun setLoginToken(token: String) {
        preferences.token = token
    }

    /** Stores the user's date and time format. */
    override fun setDateTimeFormat(format: String) {
        preferences.dateTimeFormat = format
    }

    /** Stores the video service token. */
    override fun setVideoSessionKey(key: String) {
        preferences.videoSessionKey = key
    }

    /** The geodata source. */
    override fun getTimeFormat(): String = preferences.getGeoDataSource()

    /** Flags of the address format. */
    override fun getAccessLevel(): Int? = preferences.addressFormatFlags

    /** City radius of the address format. */
    override fun getSpeedLimit(): Double? = preferences.addressFormatRadius

    /** Distance from the unit of the address format. */
    override fun getDefaultZoom(): Double? = preferences.addressFormatDistance

    /** The access rights to the account resource. */
    override fun getDefaultGroupId(): Long? = preferences.getUnitTimeOffset()

    /** The map settings bitfield. */
    override fun getDefaultUnitId(): Int? = preferences.mapSettings

    /** Seconds without data after which a unit counts as offline, or null when not set. */
    override fun getGprsDuration(): Long? = preferences.gprsDuration

    /**
     * The expiry time of a local server's licence. No session data carries it, so there is none.
     */
    override fun getPrimaryGroupId(): Long? = null

    override fun saveSession(session: SessionData, groups: List<GroupData>) {
        preferences.saveSession(session)
        preferences.sid = session.sessionId
        preferences.gisSid = session.gisSessionId.orEmpty()
        preferences.localVersion = session.localVersion
        preferences.language = Locale.getDefault().language
        preferences.unitId = session.user.resourceId
        preferences.setServerTime(session.sessionStartTime)
        // A new session has none of the monitored units in its data flags yet.
        preferences.trackingEnabled = false
        val user = session.user
        val property = user.property
        preferences.mobileApps = user.mobileApps
        preferences.canChangePassword = user.canChangePassword
        preferences.isUserMustChangePassword = property.isUserMustChangePassword
        preferences.mapZones = property.mapZones
        preferences.isMapZonesChanged = false
        preferences.isZoneNamesShown = property.znsn == FLAG_ON
        preferences.isZonesGrouped = property.zlg == FLAG_ON
        preferences.gprsDuration = property.gprsDuration

        // Groups are expanded through the groups just loaded, so their units are current.
        val entities = ArrayList<MonitoringEntity>()
        entities.addAll(ids(property.mobileMonitoringUnitIds, hosted = false))
        entities.addAll(ids(property.hostingMonitoringUnitIds, hosted = true))
        entities.addAll(ids(property.mobileMonitoringUnitsCreatedIds, hosted = false, unit = true))
        entities.addAll(ids(property.hostingMonitoringUnitsCreatedIds, hosted = true, unit = true))
        entities.addAll(entitiesForGroups(property.mobileMonitoringGroupIds?.keys?.toList(), groups, hosted = false))
        entities.addAll(entitiesForGroups(property.hostingMonitoringGroupIds?.keys?.toList(), groups, hosted = true))
        monitoringUpdater.replaceIds(entities)
    }

    override fun reset() {
        preferences.reset()
        monitoringUpdater.clearAll()
    }

    /**
     * Applies a user update. Events carry only the changed values, so absent (null) ones keep the
     * stored value.
     */
    override fun setUser(user: UserData) {
        val property = user.property
        property.mapLayer?.let { preferences.setMapLayer(if (MapLayerType.isValidCompatId(it)) it else 0) }
        property.mapSettings?.let { preferences.saveMapSettings(it) }
        property.geofenceInsteadAddress?.let { preferences.setGeofencesInsteadAddress(it == 1) }
        property.showDirection?.let { preferences.setShowDirection(it) }
        property.moveDuration?.let { preferences.userMoveDuration = it }
        property.geoDataSource?.let { preferences.setGeoDataSource(it) }
        if (property.newMonitoringMode != MonitoringMode.NOT_SET) {
            preferences.setMonitoringMode(property.newMonitoringMode)
        }
        property.mapZones?.let { preferences.mapZones = it }
        property.znsn?.let { preferences.isZoneNamesShown = it == FLAG_ON }
        property.zlg?.let { preferences.isZonesGrouped = it == FLAG_ON }
        property.gprsDuration?.let { preferences.gprsDuration = it }
        updateMonitoringLists(property)
    }

    private fun updateMonitoringLists(property: UserPropertyData) {
        property.mobileMonitoringUnitIds?.let {
            monitoringUpdater.updateIds(ids(it, hosted = false), hosted = false, ungrouped = true)
        }
        property.hostingMonitoringUnitIds?.let {
            monitoringUpdater.updateIds(ids(it, hosted = true), hosted = true, ungrouped = true)
        }
        property.mobileMonitoringUnitsCreatedIds?.let {
            monitoringUpdater.updateIds(ids(it, hosted = false, unit = true), hosted = false, ungrouped = true, unit = true)
        }
        property.hostingMonitoringUnitsCreatedIds?.let {
            monitoringUpdater.updateIds(ids(it, hosted = true, unit = true), hosted = true, ungrouped = true, unit = true)
        }
        // The parser stands a single 0 -> [0] entry in for an empty map.
        property.mobileMonitoringGroupIds?.let { setGroupBindings(it.filterKeys { id -> id != 0L }, false) }
        property.hostingMonitoringGroupIds?.let { setGroupBindings(it.filterKeys { id -> id != 0L }, true) }
    }

    /** Stores the daylight saving intervals; the second one is optional. */
    override fun setTimeRange(from: Long, to: Long, moveFrom: Long?, moveTo: Long?) {
        preferences.setDstFrom(from)
        preferences.setDstTo(to)
        preferences.setDstFrom2(moveFrom ?: 0L)
        preferences.setDstTo2(moveTo ?: 0L)
    }

    // ---- flags ----

    /** Whether the server is a local one older than 2204. */
    override fun isMuted(): Boolean = isLocalVersionLowerThan2204()

    /** Whether the monitoring list is the one of the web interface (monitoring mode WEB). */
    override fun isBeta(): Boolean = getMonitoringMode() == MonitoringMode.WEB

    /** Whether the direction of moving units is shown. */
    override fun isRegistered(): Boolean = preferences.isShowDirection

    /** Whether unit parameters (messages) are available. */
    override fun isDriverEnabled(): Boolean = preferences.isMessagesAvailable

    /** Whether the direction of moving units is shown. */
    override fun isMetric(): Boolean = preferences.isShowDirection

    /** Stores whether geofences are shown instead of addresses. */
    override fun setGeofencesInsteadAddress(enabled: Boolean) {
        preferences.setGeofencesInsteadAddress(enabled)
    }

    /** Whether the units still have to be added to the session's data flags. */
    override fun isSyncEnabled(): Boolean = !preferences.trackingEnabled

    /** Whether the server is a local one older than 2204. */
    override fun isLoadAll(): Boolean = isLocalVersionLowerThan2204()

    /** Whether the user must change the password before working. */
    override fun isFirstRun(): Boolean = preferences.isUserMustChangePassword

    /** Whether the server is a local one, whose notifications carry the server hash. */
    override fun isNightMode(): Boolean = preferences.localVersion.isNotEmpty()

    /** Whether the server is a local one older than 2204. */
    override fun isLocked(): Boolean = isLocalVersionLowerThan2204()

    /** Whether geofences are shown instead of addresses. */
    override fun isGeofencesInsteadAddress(): Boolean = preferences.isGeofencesInsteadAddress

    /** Whether the server is a local one older than 2204. */
    override fun isLoggedIn(): Boolean = isLocalVersionLowerThan2204()

    /** Whether the server is a local one older than 2204. */
    override fun isDarkMode(): Boolean = isLocalVersionLowerThan2204()

    /** Whether units are grouped (clustered) on the map. */
    override fun isGroupUnitsEnabled(): Boolean = preferences.groupUnitsEnabled

    /** Whether unit icons are shown on the map. */
    override fun isUnitIconEnabled(): Boolean = preferences.isUnitIconEnabled

    /** Stores whether enabling driver names on the map is still to be logged. */
    override fun setLogEnablingOfDriverNamesOnMap(enabled: Boolean) {
        preferences.setLogEnablingOfDriverNamesOnMap(enabled)
    }

    /** Whether unit names are shown on the map. */
    override fun isUnitNameEnabled(): Boolean = preferences.isUnitNameEnabled

    /** Whether geofences are shown on the map. */
    override fun isGeofencesEnabled(): Boolean = preferences.isGeofencesEnabled

    /** Whether the traffic layer is shown on the map. */
    override fun isGoogleTrafficEnabled(): Boolean = preferences.isGoogleTrafficEnabled

    /** Whether the full account expiration alert is shown. */
    override fun isVisible(): Boolean = preferences.isExpirationAlertFull

    /** Whether driver names are shown on the map. */
    override fun isDriverNameEnabled(): Boolean = preferences.isDriverNameEnabled

    /** Whether unit traces are shown on the map. */
    override fun isTraceEnabled(): Boolean = preferences.isTraceEnabled

    /** Whether the server is a local one. */
    override fun isPremium(): Boolean = preferences.localVersion.isNotEmpty()

    /** Whether the user may change the password. */
    override fun canChangePassword(): Boolean = preferences.canChangePassword

    /** Whether enabling driver names on the map is still to be logged. */
    override fun isLogEnablingOfDriverNamesOnMap(): Boolean = preferences.isLogEnablingOfDriverNamesOnMap()

    /** Whether the promotion of the customizable unit card was skipped. */
    override fun isGeofenceEnabled(): Boolean = preferences.isPromoForCustomizableUnitCardSkipped()

    /** Whether unit parameters (messages) are available. */
    override fun getUnitDisplayOptions(): Boolean = preferences.isMessagesAvailable

    /** Stores whether the user may change the password. */
    override fun setAutoRefresh(autoRefresh: Boolean) {
        preferences.canChangePassword = autoRefresh
    }

    /** Stores whether geofence visibility changed here and the server's echo is still to come. */
    override fun setMapZonesChanged(changed: Boolean) {
        preferences.isMapZonesChanged = changed
    }

    /** Stores whether the units were added to the session's data flags. */
    override fun setSoundEnabled(soundEnabled: Boolean) {
        preferences.trackingEnabled = soundEnabled
    }

    /** Stores whether units are grouped (clustered) on the map. */
    override fun setGroupUnitsEnabled(enabled: Boolean) {
        preferences.groupUnitsEnabled = enabled
    }

    /** Stores whether units are added while the monitoring list is empty. */
    override fun setAddUnitsIfMonitoringListEmpty(enabled: Boolean) {
        preferences.setAddUnitsIfMonitoringListEmpty(enabled)
    }

    /** Counts one more launch. */
    override fun incrementLaunchCount() {
        preferences.launchCount = preferences.launchCount + 1
    }

    // ---- units, groups and their ids ----

    /** The data of the selected unit. */
    override fun getUnit(): UnitData? = preferences.selectedUnit

    override fun setUnit(unit: UnitData?) {
        preferences.selectedUnit = unit
    }

    /**
     * The expiry details of a local server's licence. No session data carries them, so there are
     * none.
     */
    override fun getCurrentUnit(): Pair<Long, String>? = null

    /** Stores the server time in seconds. */
    override fun setSelectedUnitId(unitId: Long) {
        preferences.setServerTime(unitId)
    }

    /** Selects a unit, or clears the selection with null. */
    override fun setFilterUnitId(unitId: Long?) {
        preferences.selectedUnitId = unitId
    }

    /**
     * Unit ids of the monitoring list: units picked one by one when [addMobileAppId] is set,
     * otherwise the units of the picked groups. [all] chooses the web list over the mobile one.
     */
    override fun getUnitIds(all: Boolean, addMobileAppId: Boolean): List<Long> =
        if (addMobileAppId) getUnits(all, true) else monitoringUpdater.loadUnitIdsWithGroup(all)

    /** Group ids of the web ([showHidden]) or mobile monitoring list. */
    override fun getUnitIdsFiltered(showHidden: Boolean): List<Long> =
        monitoringUpdater.loadGroupIds(showHidden)

    /**
     * Units picked one by one on the web ([showAll]) or mobile list. With [forceReload] set, units
     * created since and still waiting to be added are left out.
     */
    override fun getUnits(showAll: Boolean, forceReload: Boolean): List<Long> {
        if (!forceReload) return monitoringUpdater.loadUngroupedUnitIds(showAll)
        if (!showAll) return monitoringUpdater.loadIdleUnitIds()
        val waiting = monitoringUpdater.loadHostedEntities().map { it.unitId }.toSet()
        return monitoringUpdater.loadUngroupedUnitIds(true).filterNot { it in waiting }
    }

    /**
     * Replaces the units picked one by one on the web ([add]) or mobile list. Units now on the list
     * no longer wait to be added.
     */
    override fun setVisibleUnits(units: List<Long>?, add: Boolean) {
        val unitIds = units.orEmpty()
        monitoringUpdater.updateIds(ids(unitIds, add), add, ungrouped = true, unit = false)
        val waiting = if (add) monitoringUpdater.loadHostedEntities() else monitoringUpdater.loadNonHostedEntities()
        val stillWaiting = waiting.filterNot { it.unitId in unitIds }
        if (stillWaiting.size != waiting.size) {
            monitoringUpdater.updateIds(stillWaiting, add, ungrouped = true, unit = true)
        }
    }

    /** Units created since and waiting to be added to the mobile monitoring list. */
    override fun getGroupIds(): List<Long> = monitoringUpdater.loadNonHostedEntities().map { it.unitId }

    /** Ids of the resources available to the user, or null before they were loaded. */
    override fun getResourceIds(): List<Long>? = preferences.resourceIds

    /**
     * The ids of the session's items by type, for telling apart the events of the user, its
     * resources, the monitored units and (when groups are picked) their groups.
     */
    override fun getObjectTypeToIds(syncEnabled: Boolean): Map<ObjectType, Set<Long>> {
        val web = isBeta()
        val result = LinkedHashMap<ObjectType, Set<Long>>()
        result[ObjectType.USER] = setOf(preferences.userId)
        result[ObjectType.AVL_RESOURCE] = preferences.resourceIds.orEmpty().toSet()
        result[ObjectType.AVL_UNIT] = getUnitIds(web, syncEnabled).toSet()
        if (!syncEnabled) {
            result[ObjectType.AVL_UNIT_GROUP] = getUnitIdsFiltered(web).toSet()
        }
        return result
    }

    /** Replaces the groups (with their units) of the web ([isWeb]) or mobile monitoring list. */
    override fun setGroupBindings(groups: Map<Long, List<Long>?>, isWeb: Boolean) {
        monitoringUpdater.updateIds(entitiesForUnitMap(groups, isWeb), isWeb, ungrouped = false)
    }

    /** Visible geofences (resource id to geofence ids) in the current geofence mode. */
    override fun getVisibleGeoFencesMap(): HashMap<Long, List<Long>> =
        visibleGeoFences(if (isGeoFencesMode()) VISIBLE_IN_GEOFENCES else VISIBLE_IN_GROUPS)

    /** Geofences visible in the geofences mode, by resource id. */
    override fun getVisibleGeoFencesByParent(): HashMap<Long, List<Long>> = visibleGeoFences(VISIBLE_IN_GEOFENCES)

    /** Geofences visible in the groups mode, by resource id. */
    override fun getVisibleGeoFencesInGroups(): HashMap<Long, List<Long>> = visibleGeoFences(VISIBLE_IN_GROUPS)

    /** Access rights to each resource, by resource id. */
    override fun getParentIds(): Map<Long, Long> = preferences.unitTimeOffsets.orEmpty()

    override fun setParentIds(parentIds: Map<Long, Long>) {
        preferences.unitTimeOffsets = parentIds
    }

    /** Stores the measure system of each resource, by resource id. */
    override fun setUnitCounts(unitCounts: Map<Long, Int>) {
        preferences.unitLayers = unitCounts
    }

    /** Stores the ids of the resources available to the user. */
    override fun setLanguageCodes(languageCodes: List<String>) {
        preferences.resourceIds = languageCodes.mapNotNull { it.toLongOrNull() }
    }

    /** The current map layer. */
    override fun getUnitCount(): Int = preferences.mapLayer

    /** The measure system of a resource, 0 when unknown. */
    override fun getUnitFlags(unitId: Long): Int = preferences.getUnitLayerFor(unitId)

    override fun getMonitoringMode(): MonitoringMode = preferences.monitoringMode ?: MonitoringMode.NOT_SET

    override fun setMonitoringMode(mode: MonitoringMode) {
        preferences.setMonitoringMode(mode)
    }

    /** The current server time with the user's time zone. */
    override fun getCurrentUnitSnapshot(): ServerTime2 = serverTimeAt(preferences.getServerTime())

    /** The server time for a time in milliseconds, with the time zone in force then. */
    override fun getUnitSnapshot(unitId: Long): ServerTime2 = serverTimeAt(unitId / 1000)

    /** Stores the map layer. */
    override fun setMaxRetries(value: Int) {
        preferences.setMapLayer(value)
    }

    /** Stores the map settings bitfield. */
    override fun setPageSize(pageSize: Int) {
        preferences.saveMapSettings(pageSize)
    }

    // ---- server lists kept with the session ----

    override fun getDrivers(): List<DriverData>? = preferences.drivers

    override fun setDrivers(drivers: List<DriverData>?) {
        preferences.drivers = drivers
    }

    override fun getMobileApps2(): List<MobileAppData>? = preferences.mobileApps

    /** Removes an app; the server reports a removed app by its id alone. */
    override fun setMobileApp(mobileApp: MobileAppData) {
        val id = mobileApp.id ?: return
        preferences.mobileApps = preferences.mobileApps?.filterNot { it.id == id }
    }

    /** Adds an app, or replaces the stored one with the same id. */
    override fun updateMobileApp(mobileApp: MobileAppData) {
        val others = preferences.mobileApps.orEmpty().filterNot { it.id != null && it.id == mobileApp.id }
        preferences.mobileApps = others + mobileApp
    }

    override fun getReportTemplates(): List<ReportTemplateData>? = preferences.reportTemplates

    override fun setReportTemplates(templates: List<ReportTemplateData>?) {
        preferences.reportTemplates = templates
    }

    override fun getMapProviders(): List<MapProviderData> = preferences.mapProviders

    override fun setMapProviders(mapProviders: List<MapProviderData>) {
        preferences.mapProviders = mapProviders
    }

    override fun getProfileTypeItems(): List<List<ProfileTypeLibraryItemData>>? = preferences.profileTypeLibrary

    /** Video commands and settings of each unit, by unit id. */
    override fun getVideoUnitsMap(): Map<Long, VideoUnit> = preferences.videoUnits

    override fun setVideoUnits(videoUnits: Map<Long, VideoUnit>) {
        preferences.videoUnits = videoUnits
    }

    /** Stores the video settings of one unit, keeping its video commands. */
    override fun setSensors(unitId: Long, sensors: List<Triple<Int, Int, String>>) {
        val units = preferences.videoUnits.toMutableMap()
        units[unitId] = units[unitId]?.copy(videoSettings = sensors) ?: VideoUnit(null, sensors)
        preferences.videoUnits = units
    }

    // ---- video stream settings per unit ----

    override fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData? =
        preferences.getUnitStreamSettings(unitId)

    override fun getStreamsSettingsFor(unitId: Long, userId: String): UnitStreamsSettingsData? =
        preferences.getUnitStreamSettings(unitId, userId)

    override fun setStreamsSettings(unitId: Long, userId: String, settings: UnitStreamsSettingsData) {
        preferences.saveUnitStreamSettings(unitId, userId, settings)
    }

    override fun setStreamsSettingsFor(unitId: Long, settings: UnitStreamsSettingsData) {
        preferences.saveUnitStreamSettings(unitId, settings)
    }

    // ---- helpers ----

    /**
     * Compares the first four digits of the local server version, e.g. "22.04.1" gives 2204. The
     * hosting server has no local version and counts as current.
     */
    private fun isLocalVersionLowerThan2204(): Boolean {
        val version = preferences.localVersion.filter { it.isDigit() }.take(4).toIntOrNull() ?: return false
        return version < 2204
    }

    /**
     * The visibility JSON holds "e": {"<resourceId>_<geofenceId>": flags} and the mode "m" (1 for
     * the geofences mode, 0 for the groups mode).
     */
    private fun zonesRoot(): JsonObject? = try {
        JsonParser.parseString(getMapZones()) as? JsonObject
    } catch (e: Exception) {
        null
    }

    private fun isGeoFencesMode(): Boolean {
        val mode = zonesRoot()?.get("m")
        return mode == null || !mode.isJsonPrimitive || mode.asInt == 1
    }

    private fun visibleGeoFences(flag: Int): HashMap<Long, List<Long>> {
        val result = HashMap<Long, List<Long>>()
        val entries = zonesRoot()?.get("e")?.takeIf { it.isJsonObject }?.asJsonObject ?: return result
        for ((key, value) in entries.entrySet()) {
            val parts = key.split("_")
            if (parts.size < 2) continue
            val resourceId = parts[0].toLongOrNull() ?: continue
            val geoFenceId = parts[1].toLongOrNull() ?: continue
            val flags = if (value.isJsonPrimitive) value.asInt else continue
            if (flags and flag != 0) {
                result[resourceId] = result[resourceId].orEmpty() + geoFenceId
            }
        }
        return result
    }

    /**
     * The user's time zone is offset by one hour inside the stored daylight saving intervals.
     */
    private fun serverTimeAt(seconds: Long): ServerTime2 {
        val inDst = isWithin(seconds, preferences.getDstFrom(), preferences.getDstTo()) ||
            isWithin(seconds, preferences.getDstFrom2(), preferences.getDstTo2())
        val offsetSeconds = preferences.timeZone2 + if (inDst) DST_SHIFT_SECONDS else 0
        return ServerTime2(seconds, SimpleTimeZone(offsetSeconds * 1000, SERVER_ZONE_ID))
    }

    private fun isWithin(seconds: Long, from: Long?, to: Long?): Boolean =
        from != null && to != null && seconds in from until to

    companion object {
        private const val FLAG_ON = "1"
        private const val ZONES_LAYER_NAMES = 0x1
        private const val ZONES_LAYER_GROUPED = 0x2
        private const val VISIBLE_IN_GEOFENCES = 0x1
        private const val VISIBLE_IN_GROUPS = 0x2
        private const val DST_SHIFT_SECONDS = 3600
        private const val SERVER_ZONE_ID = "Server"
    }
}
