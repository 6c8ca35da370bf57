/*
 * Declares the contract for a local store of session state: the logged-in user and server, groups,
 * drivers, units and the selected unit, per-unit stream settings and flags, snapshot times, report
 * templates, map providers and many display and sync preferences. Most values come in setter and
 * getter pairs, so implementations keep one shared state that later getters read back. Only the
 * signatures fix the contract here; storage, defaults and call order are left to implementations.
 */
package app.monitoring

import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData

import java.util.HashMap

import tuples.Pair2
import tuples.Triple2

import app.util3.ServerTime2

import app.access2.ObjectType

interface SessionLocalRepository {
    /**
     * The session and its groups arrive in a single call, so one save can store both together.
     */
    fun saveSession(sessionData: SessionData, groups: List<GroupData>)
    /**
     * The nullable return lets callers find that no session id is stored.
     */
    fun getSessionId(): String?
    fun getUserId(): Long
    fun getUserName(): String?
    fun getServerUrl(): String
    fun setDrivers(drivers: List<DriverData>)
    fun getDrivers(): List<DriverData>
    fun getDefaultGroupId(): Long?
    fun getDriverId(): Long?
    fun getTimeZone(): String
    fun getPhone(): String
    fun getVersion(): Int
    fun getLastUpdateTime(): Long
    /**
     * Takes null, yet getPhone returns a non-null String, so implementations must map null to some
     * value.
     */
    fun setPhone(phone: String?)
    fun isDriverEnabled(): Boolean
    fun setMobileApp(mobileAppData: MobileAppData)
    fun getMobileApps2(): List<MobileAppData>
    fun updateMobileApp(mobileApp: MobileAppData)
    fun reset()
    fun isLoggedIn(): Boolean
    fun isNotificationsEnabled(): Boolean
    fun setLanguageCodes(languageCodes: List<String>)
    fun setNotifications(enabled: Boolean)
    /**
     * The move bounds are nullable and may be absent while from and to are always given.
     */
    fun setTimeRange(
        from: Long,
        to: Long,
        moveFrom: Long?,
        moveTo: Long?
    )
    /**
     * The two flags widen or narrow the list, but what each includes is left to implementations.
     */
    fun getUnitIds(all: Boolean, addMobileAppId: Boolean): List<Long>
    fun getUnit(): UnitData
    fun setUnit(unit: UnitData)
    fun getPrimaryGroupId(): Long?
    fun getGroupIds(): List<Long>
    fun setSelectedUnitId(unitId: Long?)
    fun getSelectedUnitId(): Long?
    fun getAccessLevel(): Int?
    fun isMuted(): Boolean
    fun getLoggedInUserId(): Long
    fun getQuota(): Long
    fun setCountry(country: String?)
    /**
     * The current unit comes back as an id paired with a String.
     */
    fun getCurrentUnit(): Pair2<Long, String>
    fun isSubscribed(): Boolean
    fun isRegistered(): Boolean
    fun getExpiryTime(): Long
    /**
     * Keys, value lists and ids inside the lists may all be null.
     */
    fun setGroupBindings(
        groups: Map<Long?, List<Long?>?>, instance: Boolean
    )
    /**
     * Interface members without a body are abstract already, so the modifier changes nothing here.
     */
    abstract fun getVisibleGeoFencesByParent(): HashMap<Long, List<Long>>
    fun getVisibleGeoFencesMap(): HashMap<Long, List<Long>>
    fun getGroupUnitsMap(): HashMap<Long, List<Long>>
    fun getLastSyncTime(): Long
    fun setLastSyncTime(value: Long)
    fun getFilterText(): String
    /**
     * Takes null, while getTimeFormat returns a non-null String.
     */
    fun setTimeFormat(timeFormat: String?)
    fun getTimeFormat(): String
    /**
     * Unlike setParentIds, both keys and counts may be null, so implementations must decide what
     * to do with null entries.
     */
    fun setUnitCounts(unitCounts: Map<Long?, Int?>)
    fun setParentIds(parentIds: Map<Long, Long>)
    fun getParentIds(): Map<Long, Long>
    fun setMetric(metric: Boolean)
    fun isBeta(): Boolean
    fun getFavoriteTags(): List<String?>?
    fun setCompactView(compactView: Boolean)
    fun setAutoRefresh(autoRefresh: Boolean)
    fun isDarkMode(): Boolean
    fun getTheme(): String
    /**
     * Takes null, while getTheme returns a non-null String.
     */
    fun setTheme(theme: String?)
    fun setShowHidden(showHidden: Boolean)
    fun getDefaultZoom(): Double?
    fun getUnitIdsFiltered(showHidden: Boolean): List<Long>
    fun isFirstRun(): Boolean
    fun getPageCount(): Int
    fun isStreamsEnabled(): Boolean
    /**
     * This overload takes no user id, unlike getStreamsSettingsFor, and it always returns
     * settings, never null.
     */
    fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData
    /**
     * The getter taking userId is the "For" variant, but for setters the userId variant is
     * setStreamsSettings.
     */
    fun getStreamsSettingsFor(unitId: Long, userId: String?): UnitStreamsSettingsData
    fun setStreamsSettings(unitId: Long, userId: String?, streamsSettingsData: UnitStreamsSettingsData)
    fun setStreamsSettingsFor(unitId: Long, streamsSettingsData: UnitStreamsSettingsData)
    /**
     * Both the setter and the getter use nullable Long, so a missing start time can be stored and
     * read back as null.
     */
    fun setSessionStartTime(millis: Long?)
    fun getSessionStartTime(): Long?
    fun setUnitFlags(flag: Int)
    fun getSpeedLimit(): Double?
    fun getUnitFlags(unitId: Long): Int
    fun setLocale(locale: String?)
    fun isDebug(): Boolean
    fun isGeofenceEnabled(): Boolean
    fun isSoundEnabled(): Boolean
    fun isOffline(): Boolean
    fun setSoundEnabled(soundEnabled: Boolean)
    fun clearCache()
    fun isSyncEnabled(): Boolean
    fun isTracking(): Boolean
    fun getSortOrder(): Int
    fun isLoaded(): Boolean
    /**
     * The unit list may be null.
     */
    fun setVisibleUnits(units: List<Long>?, no: Boolean)
    fun setUser(defaultData: UserData)
    fun setMonitoringMode(mode: MonitoringMode)
    fun getMonitoringMode(): MonitoringMode
    fun getRetryCount(): Int
    fun setUnitSnapshot(time: Long)
    /**
     * The setter takes a raw Long time, while this getter returns ServerTime2, so implementations
     * convert between the two.
     */
    fun getUnitSnapshot(): ServerTime2
    fun getCurrentUnitSnapshot(unitId: Long): ServerTime2
    fun isShotsEnabled(): Boolean
    fun getTimeout(): Int
    fun getMaxRetries(): Int
    fun setMaxRetries(value: Int)
    fun isMetric(): Boolean
    fun isShowAlerts(): Boolean
    fun setShowAlerts(showAlerts: Boolean)
    fun setReportTemplates(templates: List<ReportTemplateData?>?)
    /**
     * Both the list and its entries are nullable, so callers must check at both levels.
     */
    fun getReportTemplates(): List<ReportTemplateData?>?
    fun getUnitCountText(): String?
    fun getVideoUnits(): Map<Long?, VideoUnit?>?
    fun setVideoUnits(videoUnits: Map<Long?, VideoUnit?>?)
    /**
     * Uses the same triple shape as VideoUnit.videoSettings.
     */
    fun setSensors(unitId: Long, sensors: List<Triple2<Int?, Int?, String?>?>?)
    fun getPageSize(): Int
    fun setPageSize(pageSize: Int)
    fun getUnitDistribution(): String?
    fun getUnitsPerPage(): Int
    fun getMonitoringUnitCount(): Int
    fun getActiveConversion(): String?
    fun isOpenCaptcha(): Boolean
    /**
     * The map, its keys, its id sets and the ids inside them are all nullable.
     */
    fun getObjectTypeToIds(sort: Boolean): Map<ObjectType?, Set<Long?>?>?
    fun isCameraInst(): Boolean
    /**
     * The getter promises non-null inner lists and items, while setProfileTypeItems accepts nulls
     * at every level, so implementations must drop or replace nulls before returning.
     */
    fun getProfileTypeItems(): List<List<ProfileTypeLibraryItemData>>?
    fun setProfileTypeItems(profileTypeItems: List<List<ProfileTypeLibraryItemData?>?>?)
    fun getLanguageNames(): String?
    fun getMapProviders(): List<MapProviderData>?
    fun setMapProviders(mapProviders: List<MapProviderData>)
    fun isExpired(): Boolean
    fun isRealTime(): Boolean

}
