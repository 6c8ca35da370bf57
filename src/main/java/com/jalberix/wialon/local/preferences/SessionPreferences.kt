/*
 * Keeps the logged-in user's session and settings, either in a private SharedPreferences file
 * named "session" or in plain memory fields. saveSession copies a SessionData into the file in one
 * edit. The getters read values back, and their defaults apply when nothing was saved. Map display
 * switches come from a bitfield once one is stored, and from older per-setting booleans before
 * that; saving the bitfield removes those booleans. reset wipes the whole file through the shared
 * editor and returns the in-memory fields it lists to their initial values. Every write applies
 * asynchronously except the bitfield commit in saveMapSettings.
 */
package com.jalberix.wialon.local.preferences

import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.MapCameraPositionData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon_local_1504.R
import app.auth2.CredentialUpdater
import app.monitoring.VideoUnit
import ui.AppConfig
import ui.MapSettingBits
import ui.MapSettingFlag
import layers.MapLayerType
import java.util.TimeZone

/**
 * The context supplies the preferences file, the account type string for AccountManager, and the
 * display metrics used by screenDensityLevel.
 */
class SessionPreferences(private val context: Context) {

    /**
     * Every persisted key in the companion object lives in this one file, so the clear() in reset
     * erases all of them at once.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "session",
        Context.MODE_PRIVATE
    )
    /**
     * A single editor is created once and reused by several setters and by reset. Other setters
     * open a fresh editor through edit {}, and both routes write the same file.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    fun setAddUnitsIfMonitoringListEmpty(addUnitsIfMonitoringListEmpty: Boolean) {
        editor.putBoolean(KEY_ADD_UNITS_IF_MONITORING_LIST_EMPTY, addUnitsIfMonitoringListEmpty)
        editor.apply()
    }

    /**
     * Returns true when the key was never set.
     */
    fun isAddUnitsIfMonitoringListEmpty(): Boolean = preferences.getBoolean(KEY_ADD_UNITS_IF_MONITORING_LIST_EMPTY, true)

    /**
     * Writes all keys in one edit block, which is applied when the block ends. When a source value
     * is null or invalid, the key is either skipped (time zone, address format, map settings) or
     * written with a default.
     */
    fun saveSession(sessionData: SessionData) {
        preferences.edit {
            // A null move duration is stored as the 3600-second default rather than left unset.
            putLong(USER_MOVE_DURATION, sessionData.user.property.moveDuration ?: DEFAULT_MOVE_DURATION_IN_SEC)
            putString(KEY_COOKIE, sessionData.ajaxVersion)
            putLong(USER_ID, sessionData.user.id)
            putString(USER_NAME, sessionData.user.name)
            putString(USER_EMAIL, sessionData.user.property.email)
            putInt(USER_MEASURE, sessionData.user.measureUser)
            putInt(KEY_PENDING_MODE, sessionData.user.property.newMonitoringMode.mode)
            // A null showDirection is saved as true, while isShowDirection returns false only if
            // this method never ran.
            putBoolean(KEY_DIRECTION, sessionData.user.property.showDirection ?: true)
            putBoolean(IS_MESSAGES_AVAILABLE, sessionData.user.userServicesData.isMessagesAvailable)
            // A null or zero time zone writes neither key, so the getters keep the earlier values
            // or fall back to the device offset. Otherwise the raw value and its sign-extended
            // form are both stored.
            sessionData.user.property.timeZone?.let {
                if (it != 0) {
                    putInt(USER_TIME_ZONE_IN_SERVER_FORMAT, it)
                    putInt(USER_TIME_ZONE, extendSign(it))
                }
            }
            // Ids rejected by MapLayerType.isValidCompatId are stored as 0, the same value
            // mapLayer returns when nothing is stored. A null layer leaves the key untouched.
            sessionData.user.property.mapLayer?.let { mapLayerId ->
                if (MapLayerType.isValidCompatId(mapLayerId)) {
                    putInt(KEY_MAP_LAYER, mapLayerId)
                } else {
                    putInt(KEY_MAP_LAYER, 0)
                }
            }
            // Splits "3_10_5" into flags "3", radius "10" and distance "5". dropLastWhile removes
            // trailing empty pieces, so "3_10_5_" still gives three parts. Any other count leaves
            // the three keys as they were.
            val eachFormat = sessionData.user.property.addressFormat?.split("_")?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (eachFormat != null && eachFormat.size == 3) {
                putString(KEY_FORMAT_FLAGS, eachFormat[0])
                putString(KEY_FORMAT_RADIUS, eachFormat[1])
                putString(KEY_FORMAT_DISTANCE, eachFormat[2])
            }
            // saveMapSettings opens and finishes its own editors, so the bitfield is committed
            // before this enclosing block applies.
            sessionData.user.property.mapSettings?.let { saveMapSettings(it) }
            val inst = sessionData.user.property.geofenceInsteadAddress
            // Only the value 1 stores true; null or any other number stores false.
            putBoolean(KEY_INSTEAD_ADDRESS, (inst == 1))
            putString(KEY_GEO_DATA_SOURCE, sessionData.user.property.geoDataSource ?: "")
        }
    }

    /**
     * Read from the file and written through the shared editor; returns an empty string when
     * unset.
     */
    var token: String
        get() = preferences.getString(TOKEN, "") ?: ""
        set(tokenValue) {
            editor.putString(TOKEN, tokenValue).apply()
        }

    /**
     * Finds the account of this app's account type and returns its stored base URL. Any exception
     * during the lookup, including the one thrown by !! when no URL is stored, returns
     * AppConfig.defaultHostUrl instead.
     */
    val baseUrl: String
        get() {
            try {
                val account =
                    CredentialUpdater.findAccountWithUserData(context, context.getString(
                        R.string.account_type))
                val userData = AccountManager.get(context)
                    .getUserData(account, "key_base_url_extra")
                return userData!!
            } catch (e: Exception) {
                return AppConfig.defaultHostUrl
            }
        }

    val userId: Long
        get() = preferences.getLong(USER_ID, 0)

    val userName: String
        get() = preferences.getString(USER_NAME, "") ?: ""

    val measureUnit: Int
        get() = preferences.getInt(USER_MEASURE, 1)

    /**
     * Returns the raw value saved by saveSession. If none was saved, it returns the device's raw
     * offset in seconds, for example 10800 for UTC+3.
     */
    val timeZoneInServerFormat: Int
        get() = preferences.getInt(
            USER_TIME_ZONE_IN_SERVER_FORMAT,
            currentTimeZoneOffsetSeconds()
        )

    /**
     * Returns the sign-extended value from saveSession, or the device offset passed through
     * extendSign. extendSign leaves any value from -65536 to 65535 unchanged, so -18000 stays
     * -18000.
     */
    val timeZone2: Int
        get() = preferences.getInt(USER_TIME_ZONE, extendSign(currentTimeZoneOffsetSeconds()))

    val userEmail: String?
        get() = preferences.getString(USER_EMAIL, "")

    val mapLayer: Int
        get() = preferences.getInt(KEY_MAP_LAYER, 0)

    /**
     * Reads from the bitfield or the legacy key like the other map switches. Setting it rewrites
     * the whole bitfield through saveMapSettings, which also removes the legacy map keys.
     */
    var groupUnitsEnabled: Boolean
        get() = isMapSettingEnabled(KEY_GROUP_UNITS,
            MapSettingFlag.GROUP_UNITS)
        set(enabled) = setMapSettingFlag(
            MapSettingFlag.GROUP_UNITS, enabled)

    val isGeofencesInsteadAddress: Boolean
        get() = preferences.getBoolean(KEY_INSTEAD_ADDRESS, false)

    fun setGeofencesInsteadAddress(insteadAddress: Boolean) {
        preferences.edit { putBoolean(KEY_INSTEAD_ADDRESS, insteadAddress) }
    }

    val isShowDirection: Boolean
        get() = preferences.getBoolean(KEY_DIRECTION, false)

    var userMoveDuration: Long
        get() = preferences.getLong(USER_MOVE_DURATION, DEFAULT_MOVE_DURATION_IN_SEC)
        set(duration) = preferences.edit { putLong(USER_MOVE_DURATION, duration) }

    /**
     * Reads the mode id saved by saveSession or setMonitoringMode and maps it with
     * MonitoringMode.fromInt. When neither has run, the id passed is -1.
     */
    val monitoringMode: MonitoringMode?
        get() {
            val modeId = preferences.getInt(KEY_PENDING_MODE, -1)
            return MonitoringMode.fromInt(modeId)
        }

    var lastUserRefreshTime: Long
        get() = preferences.getLong(KEY_LAST_USER_REFRESH_TIME, 0L)
        set(refreshTime) = preferences.edit { putLong(KEY_LAST_USER_REFRESH_TIME, refreshTime) }

    fun setGeoDataSource(geoDataSource: String) {
        preferences.edit { putString(KEY_GEO_DATA_SOURCE, geoDataSource) }
    }

    fun getGeoDataSource(): String = preferences.getString(KEY_GEO_DATA_SOURCE, "") ?: ""

    fun getServerTime(): Long {
        return preferences.getLong(KEY_SERVER_TIME, 0)
    }

    fun setServerTime(serverTime: Long) {
        editor.putLong(KEY_SERVER_TIME, serverTime).apply()
    }

    /**
     * These four fields are held in memory only, and reset does not change them.
     */
    var apiVersion: String? = null

    var appVersion: String? = null

    var apiHost: String = ""

    var apiPath: String = ""

    val cookie: String
        get() = preferences.getString(KEY_COOKIE, "") ?: ""

    val isMessagesAvailable: Boolean
        get() = preferences.getBoolean(IS_MESSAGES_AVAILABLE, false)

    /**
     * Clears every key in the file through the shared editor and returns the listed in-memory
     * fields to their initial values. Fields not listed here, such as mapProviders, unitLayers,
     * unitTimeOffsets, mobileApps and the API fields, keep their current values.
     */
    fun reset() {
        language = ""
        clientId = ""
        refreshInterval = 1L
        measureSystem = 2
        editor.clear().apply()
        pendingId = null
        unitId = 0L
        ajaxUrl = null
        serverUrl = null
        lastSyncId = null
        // Replaced with an empty map, so afterwards the unit-id lookup returns null for every
        // unit.
        unitStreamSettings = mutableMapOf()
        deviceId = null
        profileTypeLibrary = null
        trackingEnabled = false
        selectedTab = null
        selectedUnitId = null
        selectedUnit = null
        drivers = null
        reportTemplates = null
        resourceIds = null
        videoUnits = emptyMap()
    }

    fun setShowDirection(show: Boolean) {
        preferences.edit { putBoolean(KEY_DIRECTION, show) }
    }

    fun setMonitoringMode(monitoringMode: MonitoringMode) {
        editor.putInt(KEY_PENDING_MODE, monitoringMode.mode).apply()
    }

    fun setMapLayer(layerId: Int) {
        preferences.edit { putInt(KEY_MAP_LAYER, layerId) }
    }

    /**
     * Commits the bitfield synchronously, then removes the seven legacy keys in a second,
     * asynchronous edit. Once KEY_MAP_SETTINGS_FLAGS exists, isMapSettingEnabled no longer reads
     * those keys, so removing them changes no reported setting.
     */
    fun saveMapSettings(flags: Int) {
        preferences.edit(commit = true) { putInt(KEY_MAP_SETTINGS_FLAGS, flags) }
        // The bitfield replaces the legacy boolean settings
        preferences.edit {
            remove(KEY_UNIT_ICON)
            remove(KEY_UNIT_NAME)
            remove(KEY_DRIVER_NAME)
            remove(KEY_GROUP_UNITS)
            remove(KEY_GEO_FENCES)
            remove(KEY_GOOGLE_TRAFFIC)
            remove(KEY_SETTINGS_MAP_PROPERTIES)
        }
    }

    /**
     * Reads a map setting from the settings bitfield, or from the legacy boolean setting if no bitfield is stored.
     * @param key key of boolean setting
     * @param flag flag
     * @return value of the setting
     */
    private fun isMapSettingEnabled(key: String, flag: MapSettingFlag): Boolean =
            if (preferences.contains(KEY_MAP_SETTINGS_FLAGS))
                /**
                 * This branch runs only when the bitfield key exists, so mapSettings returns the
                 * stored value here, never the default.
                 */
                MapSettingBits.get(mapSettings, flag)
            else
                readBooleanSetting(key)

    /**
     * Reads value of map settings bitfield
     * @return bitfield of settings
     */
    val mapSettings: Int
        get() = preferences.getInt(KEY_MAP_SETTINGS_FLAGS, MapSettingBits.getDefault())

    /**
     * Reads a legacy boolean map setting.
     * @param key SharedPreferences key of boolean setting for backward compatibility
     * @return value, or the default for missing keys (true only for KEY_SETTINGS_MAP_PROPERTIES)
     */
    private fun readBooleanSetting(key: String): Boolean {
        // The legacy KEY_SETTINGS_MAP_PROPERTIES was stored as an Int, so any nonzero value reads
        // as true. The other legacy keys are read as booleans.
        return if (preferences.contains(key)) {
            if (key == KEY_SETTINGS_MAP_PROPERTIES) {
                preferences.getInt(key, 1) != 0
            } else {
                preferences.getBoolean(key, false)
            }
        } else {
            key == KEY_SETTINGS_MAP_PROPERTIES
        }
    }

    /**
     * Sets/clears single flag
     * @param flag Setting flag
     * @param value True to set flag, false to clear
     */
    private fun setMapSettingFlag(flag: MapSettingFlag, value: Boolean) {
        // Starts from the current bitfield, or from MapSettingBits.getDefault() if none is stored.
        // Legacy boolean values are therefore not carried into the first saved bitfield.
        saveMapSettings(MapSettingBits.set(mapSettings, flag, value))
    }

    var pendingId: Long? = null

    var lastSyncId: Long? = null

    var clientId: String = ""

    var deviceId: Long? = null

    var ajaxUrl: String? = null
    var serverUrl: String? = null
    var selectedTab: String? = null
        /**
         * With a private setter, outside code can change the tab only through selectTab; reset
         * sets it to null.
         */
        private set
    var trackingEnabled: Boolean = false
    /**
     * reset writes back these same initial values, 1 and 2.
     */
    var refreshInterval: Long = 1L
    var measureSystem: Int = 2

    fun selectTab(tab: String) {
        selectedTab = tab
    }

    var profileTypeLibrary: List<List<ProfileTypeLibraryItemData>>? = null

    var mapProviders: List<MapProviderData> = emptyList()

    /**
     * No method here writes this key, so it reads true unless the file already holds it.
     */
    val isExpirationAlertFull: Boolean
        get() = preferences.getBoolean(KEY_EXPIRATION_ALERT, true)

    val isDriverNameEnabled: Boolean
        get() = isMapSettingEnabled(KEY_DRIVER_NAME, MapSettingFlag.DRIVER_NAME)

    val isGeofencesEnabled: Boolean
        get() = isMapSettingEnabled(KEY_GEO_FENCES, MapSettingFlag.GEO_FENCES)

    val isGoogleTrafficEnabled: Boolean
        get() = isMapSettingEnabled(KEY_GOOGLE_TRAFFIC, MapSettingFlag.TRAFFIC)

    val isUnitIconEnabled: Boolean
        get() = isMapSettingEnabled(KEY_UNIT_ICON, MapSettingFlag.UNIT_ICON)

    val isUnitNameEnabled: Boolean
        get() = isMapSettingEnabled(KEY_UNIT_NAME, MapSettingFlag.UNIT_NAME)

    /**
     * The trace switch uses KEY_SETTINGS_MAP_PROPERTIES, the one legacy key that is an Int and
     * defaults to true.
     */
    val isTraceEnabled: Boolean
        get() = isMapSettingEnabled(KEY_SETTINGS_MAP_PROPERTIES, MapSettingFlag.UNIT_TRACE)

    /**
     * Returns true when never set.
     */
    fun isLogEnablingOfDriverNamesOnMap(): Boolean =
        preferences.getBoolean(KEY_LOG_ENABLING_OF_DRIVER_NAMES_ON_MAP, true)

    fun setLogEnablingOfDriverNamesOnMap(enabled: Boolean) {
        editor.putBoolean(KEY_LOG_ENABLING_OF_DRIVER_NAMES_ON_MAP, enabled).apply()
    }

    fun isPromoForCustomizableUnitCardSkipped(): Boolean =
        preferences.getBoolean(KEY_PROMO_FOR_CUSTOMIZABLE_UNIT_CARD_SKIPPED, false)

    fun setPromoForCustomizableUnitCardSkipped(skipped: Boolean = true) {
        editor.putBoolean(KEY_PROMO_FOR_CUSTOMIZABLE_UNIT_CARD_SKIPPED, skipped).apply()
    }

    fun saveMapCameraPosition(data: MapCameraPositionData?) {
        // Stores the camera position as Gson JSON. A null argument passes null to putString, which
        // removes the key.
        editor.putString(KEY_MAP_CAMERA_POSITION, data?.let { Gson().toJson(it) }).apply()
    }

    /**
     * Parses the strings saved by saveSession and returns null when nothing was saved. A
     * non-numeric string throws NumberFormatException here, and the same holds for the two Double
     * getters below.
     */
    val addressFormatFlags: Int?
        get() = preferences.getString(KEY_FORMAT_FLAGS, null)?.toInt()

    val addressFormatRadius: Double?
        get() = preferences.getString(KEY_FORMAT_RADIUS, null)?.toDouble()

    val addressFormatDistance: Double?
        get() = preferences.getString(KEY_FORMAT_DISTANCE, null)?.toDouble()

    // Stored zero means no value
    fun getDstFrom(): Long? = preferences.getLong(KEY_DST_FROM, 0L).takeIf { it != 0L }

    fun setDstFrom(value: Long) {
        preferences.edit { putLong(KEY_DST_FROM, value) }
    }

    fun getDstTo(): Long? = preferences.getLong(KEY_DST_TO, 0L).takeIf { it != 0L }

    fun setDstTo(value: Long) {
        preferences.edit { putLong(KEY_DST_TO, value) }
    }

    /**
     * The second DST range follows the same zero-means-absent rule as the first, so setting 0
     * clears it.
     */
    fun getDstFrom2(): Long? = preferences.getLong(KEY_DST_FROM2, 0L).takeIf { it != 0L }

    fun setDstFrom2(value: Long) {
        preferences.edit { putLong(KEY_DST_FROM2, value) }
    }

    fun getDstTo2(): Long? = preferences.getLong(KEY_DST_TO2, 0L).takeIf { it != 0L }

    fun setDstTo2(value: Long) {
        preferences.edit { putLong(KEY_DST_TO2, value) }
    }

    /**
     * Maps display density to a level by upper bounds: 1.0 gives 1, 1.5 gives 2, 2.625 gives 4,
     * and anything above 4.0 gives 1.
     */
    val screenDensityLevel: Int
        get() {
            val density = context.resources.displayMetrics.density
            return when {
                density <= 1.0f -> 1
                density <= 1.5f -> 2
                density <= 2.0f -> 3
                density <= 3.0f -> 4
                density <= 4.0f -> 5
                else -> 1
            }
        }

    /**
     * The current unit used by unitLayer and getUnitTimeOffset; reset returns it to 0.
     */
    var unitId: Long = 0L

    val unitLayer: Int
        get() = getUnitLayerFor(unitId)

    /**
     * Returns the offset for unitId from unitTimeOffsets, or 0 when the map is null, empty or
     * lacks that unit.
     */
    fun getUnitTimeOffset(): Long? = if (!unitTimeOffsets.isNullOrEmpty() && unitTimeOffsets!!.containsKey(unitId)) {
        unitTimeOffsets!![unitId]
    } else {
        0L
    }

    /**
     * Returns 0 for a null or empty map or an unknown unit, so getValue runs only once the key is
     * known to exist.
     */
    fun getUnitLayerFor(unitId: Long): Int {
        val layers = unitLayers
        return if (layers.isNullOrEmpty() || !layers.containsKey(unitId)) {
            0
        } else {
            layers.getValue(unitId)
        }
    }

    var unitTimeOffsets: Map<Long, Long>? = null

    var unitLayers: Map<Long, Int>? = null

    var mobileApps: List<MobileAppData>? = null

    /**
     * Two in-memory caches, one keyed by unit id and one by unit id paired with a file timestamp.
     * A later save for the same key replaces the earlier entry.
     */
    private var unitStreamSettings: MutableMap<Long, UnitStreamsSettingsData>? = LinkedHashMap()

    private var unitStreamSettingsByTimestamp: MutableMap<Pair<Long, String>, UnitStreamsSettingsData>? = LinkedHashMap()

    fun getUnitStreamSettings(unitId: Long): UnitStreamsSettingsData? =
        unitStreamSettings?.get(unitId)

    fun saveUnitStreamSettings(unitId: Long, settingsData: UnitStreamsSettingsData) {
        unitStreamSettings?.put(unitId, settingsData)
    }

    fun getUnitStreamSettings(unitId: Long, fileTimestamp: String): UnitStreamsSettingsData? =
        unitStreamSettingsByTimestamp?.get(Pair(unitId, fileTimestamp))

    fun saveUnitStreamSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettingsData) {
        unitStreamSettingsByTimestamp?.put(Pair(unitId, fileTimestamp), settings)
    }

    /**
     * If bit 31 is set, keeps the low 16 bits and fills the high 16 with ones; otherwise keeps
     * only the low 16 bits. For example, 0x8000F1F0 becomes 0xFFFFF1F0, which is -3600, and 7200
     * stays 7200.
     */
    private fun extendSign(unsignedTimeZone: Int): Int = if (unsignedTimeZone and 0x80000000.toInt() != 0) {
        (unsignedTimeZone and 0xFFFF) or 0xFFFF0000.toInt()
    } else {
        unsignedTimeZone and 0xFFFF
    }

    var language: String = ""

    /**
     * Session id (sid) of the current login, sent with every remote call. Empty while logged out.
     */
    var sid: String
        get() = preferences.getString(KEY_SID, "") ?: ""
        set(value) = preferences.edit { putString(KEY_SID, value) }

    var gisSid: String
        get() = preferences.getString(KEY_GIS_SID, "") ?: ""
        set(value) = preferences.edit { putString(KEY_GIS_SID, value) }

    /**
     * Token of the video service; empty until it has been requested.
     */
    var videoSessionKey: String
        get() = preferences.getString(KEY_VIDEO_SESSION_KEY, "") ?: ""
        set(value) = preferences.edit { putString(KEY_VIDEO_SESSION_KEY, value) }

    /**
     * Version of a local server, e.g. "2204"; empty for the hosting server.
     */
    var localVersion: String
        get() = preferences.getString(KEY_LOCAL_VERSION, "") ?: ""
        set(value) = preferences.edit { putString(KEY_LOCAL_VERSION, value) }

    /**
     * Geofence visibility JSON of the user (the "znsvlist" property), or null when none is stored.
     */
    var mapZones: String?
        get() = preferences.getString(KEY_MAP_ZONES, null)
        set(value) = preferences.edit { putString(KEY_MAP_ZONES, value) }

    /**
     * Set while geofence visibility was changed here and not yet echoed back by the server.
     */
    var isMapZonesChanged: Boolean
        get() = preferences.getBoolean(KEY_MAP_ZONES_CHANGED, false)
        set(value) = preferences.edit { putBoolean(KEY_MAP_ZONES_CHANGED, value) }

    var isZoneNamesShown: Boolean
        get() = preferences.getBoolean(KEY_ZONE_NAMES_SHOWN, false)
        set(value) = preferences.edit { putBoolean(KEY_ZONE_NAMES_SHOWN, value) }

    var isZonesGrouped: Boolean
        get() = preferences.getBoolean(KEY_ZONES_GROUPED, false)
        set(value) = preferences.edit { putBoolean(KEY_ZONES_GROUPED, value) }

    /**
     * Seconds without data after which a unit counts as offline. Stored zero means no value.
     */
    var gprsDuration: Long?
        get() = preferences.getLong(KEY_GPRS_DURATION, 0L).takeIf { it != 0L }
        set(value) = preferences.edit { putLong(KEY_GPRS_DURATION, value ?: 0L) }

    /**
     * Defaults to true when never set, as UserData does.
     */
    var canChangePassword: Boolean
        get() = preferences.getBoolean(KEY_CAN_CHANGE_PASSWORD, true)
        set(value) = preferences.edit { putBoolean(KEY_CAN_CHANGE_PASSWORD, value) }

    /**
     * Returns false when never set.
     */
    var isUserMustChangePassword: Boolean
        get() = preferences.getBoolean(KEY_MUST_CHANGE_PASSWORD, false)
        set(value) = preferences.edit { putBoolean(KEY_MUST_CHANGE_PASSWORD, value) }

    var dateTimeFormat: String
        get() = preferences.getString(KEY_DATE_TIME_FORMAT, "") ?: ""
        set(value) = preferences.edit { putString(KEY_DATE_TIME_FORMAT, value) }

    var firstWeekDay: Int
        get() = preferences.getInt(KEY_FIRST_WEEK_DAY, 1)
        set(value) = preferences.edit { putInt(KEY_FIRST_WEEK_DAY, value) }

    /**
     * Because it is stored in the file, reset sets it back to 0 like every persisted key.
     */
    var launchCount: Int
        get() = preferences.getInt(KEY_LAUNCH_COUNT, 0)
        set(value) = preferences.edit { putInt(KEY_LAUNCH_COUNT, value) }

    /**
     * These fields are held in memory only, like the lists above, and reset() clears them.
     */
    var selectedUnitId: Long? = null

    var selectedUnit: UnitData? = null

    var drivers: List<DriverData>? = null

    var reportTemplates: List<ReportTemplateData>? = null

    var resourceIds: List<Long>? = null

    var videoUnits: Map<Long, VideoUnit> = emptyMap()

    /**
     * Uses rawOffset, which excludes daylight saving, and converts milliseconds to seconds, so
     * UTC-5 gives -18000.
     */
    private fun currentTimeZoneOffsetSeconds(): Int {
        return TimeZone.getDefault().rawOffset / 1000
    }

    companion object {
        private const val USER_MOVE_DURATION = "user_move_duration"
        /**
         * Holds the monitoring mode id written by saveSession and setMonitoringMode.
         */
        private const val KEY_PENDING_MODE = "new_monitoring_mode"
        private const val DEFAULT_MOVE_DURATION_IN_SEC: Long = 60 * 60 // 1 hour
        private const val TOKEN = "token"
        private const val USER_ID = "user_id"
        private const val USER_NAME = "user_name"
        private const val USER_EMAIL = "user_email"
        private const val USER_MEASURE = "user_measure"
        private const val USER_TIME_ZONE = "time_zone"
        private const val USER_TIME_ZONE_IN_SERVER_FORMAT = "time_zone_in_server_format"
        private const val IS_MESSAGES_AVAILABLE = "messages_availability"
        private const val KEY_GROUP_UNITS: String = "group_units"
        private const val KEY_DRIVER_NAME: String = "driver_name"
        private const val KEY_GEO_FENCES: String = "geofences"
        private const val KEY_UNIT_ICON: String = "unit_icon"
        private const val KEY_UNIT_NAME: String = "unit_name"
        private const val KEY_GOOGLE_TRAFFIC: String = "google_traffic"
        /**
         * The legacy trace setting, stored as an Int rather than a boolean.
         */
        private const val KEY_SETTINGS_MAP_PROPERTIES: String = "key_settings_map_properties"

        private const val KEY_ADD_UNITS_IF_MONITORING_LIST_EMPTY =
            "key_add_units_if_monitoring_list_is_empty"
        private const val KEY_INSTEAD_ADDRESS: String = "geofences_instead_address"
        private const val KEY_FORMAT_FLAGS: String = "address_format_flags"
        private const val KEY_FORMAT_RADIUS: String = "address_format_radius"
        private const val KEY_FORMAT_DISTANCE: String = "address_format_dist"
        private const val KEY_EXPIRATION_ALERT = "is_expiration_alert_full"
        /**
         * saveSession stores the SessionData ajaxVersion under this key, and the cookie getter
         * returns it.
         */
        private const val KEY_COOKIE = "ajax_version"
        private const val KEY_MAP_LAYER = "map_layer"
        private const val KEY_SERVER_TIME = "server_time"
        private const val KEY_DIRECTION = "show_direction"
        private const val KEY_LAST_USER_REFRESH_TIME = "last_user_refresh_time"
        private const val KEY_MAP_CAMERA_POSITION: String = "key_map_camera_position"
        /**
         * Whether this key is present decides if map settings are read from the bitfield or from
         * the legacy booleans.
         */
        private const val KEY_MAP_SETTINGS_FLAGS = "key_settings_map_settings"
        private const val KEY_GEO_DATA_SOURCE = "key_settings_geo_data_source"
        private const val KEY_LOG_ENABLING_OF_DRIVER_NAMES_ON_MAP = "key_log_enabling_of_driver_names_on_map"
        private const val KEY_PROMO_FOR_CUSTOMIZABLE_UNIT_CARD_SKIPPED =
            "key_is_promo_for_customizable_unit_card_skipped"
        private const val KEY_DST_FROM = "dst_from"
        private const val KEY_DST_TO = "dst_to"
        private const val KEY_DST_FROM2 = "dst_from2"
        private const val KEY_DST_TO2 = "dst_to2"
        private const val KEY_SID = "sid"
        private const val KEY_GIS_SID = "gis_sid"
        private const val KEY_VIDEO_SESSION_KEY = "video_session_key"
        private const val KEY_LOCAL_VERSION = "local_version"
        private const val KEY_MAP_ZONES = "map_zones"
        private const val KEY_MAP_ZONES_CHANGED = "map_zones_changed"
        private const val KEY_ZONE_NAMES_SHOWN = "zone_names_shown"
        private const val KEY_ZONES_GROUPED = "zones_grouped"
        private const val KEY_GPRS_DURATION = "gprs_duration"
        private const val KEY_CAN_CHANGE_PASSWORD = "can_change_password"
        private const val KEY_MUST_CHANGE_PASSWORD = "must_change_password"
        private const val KEY_DATE_TIME_FORMAT = "date_time_format"
        private const val KEY_FIRST_WEEK_DAY = "first_week_day"
        private const val KEY_LAUNCH_COUNT = "launch_count"
    }
}
