/*
 * Declares the local settings contract: app-wide values as read-only properties and no-argument
 * getters and setters, plus many members addressed by an id and a key. Configuration objects such
 * as unit card, track card, monitoring and report settings go in through save methods and come
 * back through getters with nullable return types, so callers must handle null.
 * AppSettingsRepository is the only consumer shown. It reaches a subset of these members from
 * SettingsStore methods whose names mostly differ from theirs, so the notes below tie each such
 * member to the repository method that uses it.
 */
package app.settings3

import com.jalberix.wialon.data.model.InfoSectionItemData
import com.jalberix.wialon.data.model.MonitoringCardSettingsData
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.data.model.ReportExecutionPropertiesData
import com.jalberix.wialon.data.model.TrackCardConfigurationData
import com.jalberix.wialon.data.model.UnitCardConfigurationData
import com.jalberix.wialon.data.model.UnitIconData

interface AppSettingsLocal {
    /**
     * Read by AppSettingsRepository.getLastUpdateTime.
     */
    val serverTime: Long

    fun disableIndicatorsAndSensorsBanner(id: Long, key: String)

    /**
     * Read by AppSettingsRepository.isNotificationsEnabled; setFontScaleEventSent is written by
     * its setCompactMode.
     */
    val isFontScaleEventSent: Boolean

    fun isNotificationEventsInHistoryShown(id: Long, key: String): Boolean

    /**
     * Called with no value by AppSettingsRepository.clearCache; isRootedDeviceEventSent is read
     * there by isMapTilesEnabled.
     */
    fun setRootedDeviceEventSent()

    fun getRingtoneId(): Int

    val isDarkTheme: Boolean

    fun setFontScaleEventSent(value: Boolean)

    /**
     * Read by AppSettingsRepository.getUserId, whose setUserId writes through setLastLoginTime
     * instead.
     */
    val timeZone: Long

    fun incrementDriverAssignmentCount(id: Long, key: String)

    fun isUnitCardConfigDefault(id: Long, key: String): Boolean

    /**
     * Nullable, unlike the non-null pushToken property.
     */
    fun getPushType(): String?

    fun saveTrackCardConfig(id: Long, key: String, config: TrackCardConfigurationData?)

    fun getNotificationTab(id: Long, key: String): Int

    fun getDarkMode(): Int

    fun saveReportProperties(
        id: Long,
        key: String,
        properties: ReportExecutionPropertiesData
    )

    fun saveMonitoringSettings(
        id: Long,
        key: String,
        settings: MonitoringCardSettingsData
    )

    fun getFirstVideoClickTime(id: Long, key: String): Long

    fun getBlockScreenMode(): Int

    fun getNavigationMenuItems(id: Long, key: String): List<NavigationMenuItemData>

    fun setTrackSettings(id: Long, key: String, value: String)

    fun isVideoFeedbackEnabled(id: Long, key: String): Boolean

    fun isNotificationSwitchEnabled(id: Long, key: String): Boolean

    fun isDriverFeedbackEnabled(id: Long, key: String): Boolean

    fun setInfoTooltipShown(id: Long, key: String, visible: Boolean)

    fun setFlag(name: String, value: Boolean)

    fun getLastTracksOnHistoryFeedbackTime(id: Long, key: String): Long

    fun setLong(name: String, value: Long)

    fun getTracksOnHistoryClickCount(id: Long, key: String): Int

    fun getLastPostLoginTime(): Long

    fun getAppVersionCode(): Long

    fun getNavigationAppUsageCounts(): Map<String, Int>

    /**
     * Takes a nullable config plus an overwrite flag; getUnitCardConfig hands back the same
     * nullable type for the id and key.
     */
    fun saveUnitCardConfig(id: Long, key: String, config: UnitCardConfigurationData?, overwrite: Boolean)

    fun isFlagSet(name: String): Boolean

    fun setNotificationTab(id: Long, key: String, value: Int)

    val appName: String

    fun isTracksOnHistoryFeedbackEnabled(id: Long, key: String): Boolean

    fun setNotificationSwitchEnabled(id: Long, key: String, visible: Boolean)

    fun setDarkMode(value: Int)

    fun getTimeZoneOffset(): Long

    fun isVideoOnboardingEnabled(id: Long, key: String): Boolean

    fun clearCardState(id: Long, key: String)

    val isRootedDeviceEventSent: Boolean

    fun incrementTracksOnHistoryClickCount(id: Long, key: String)

    fun getDriverAssignmentCount(id: Long, key: String): Int

    fun disableVideoOnboarding(id: Long, key: String)

    fun clearAll()

    fun disableVideoFeedback(id: Long, key: String)

    fun setLastVideoFeedbackTime(id: Long, key: String, value: Long)

    fun setFirstTracksOnHistoryClickTime(id: Long, key: String, value: Long)

    fun setLastDriverFeedbackTime(id: Long, key: String, value: Long)

    fun getCheckedNotificationName(id: Long, key: String): String

    /**
     * Read by AppSettingsRepository.getToken; the repository's setLanguage writes through
     * setPushToken.
     */
    val pushToken: String

    fun disableTracksOnHistoryOnboarding(id: Long, key: String)

    fun hasCardValue(id: Long, key: String): Boolean

    /**
     * Read by AppSettingsRepository.getLanguage.
     */
    val appVersionName: String

    /**
     * Pairs with getNavigationAppUsageCounts, which returns the same name-to-count shape.
     */
    fun setNavigationAppUsageCounts(filterCounters: Map<String, Int>)

    fun getVideoClickCount(id: Long, key: String): Int

    /**
     * Read by AppSettingsRepository.isSoundEnabled, while that repository's setSoundEnabled calls
     * setShowHints.
     */
    val isDeviceRooted: Boolean

    fun setBooleanFlag(id: Long, key: String, value: Boolean)

    fun incrementVideoClickCount(id: Long, key: String)

    /**
     * Read by AppSettingsRepository.isVibrationEnabled.
     */
    val isAnalyticsEnabled: Boolean

    fun isTracksOnHistoryOnboardingEnabled(id: Long, key: String): Boolean

    fun getFirstTracksOnHistoryClickTime(id: Long, key: String): Long

    /**
     * Read by AppSettingsRepository.getRefreshInterval; its setRefreshInterval writes through
     * setAccountId.
     */
    val lastUpdateTime: Long

    fun isSyncEnabled(): Boolean

    fun getTrackSettings(id: Long, key: String): String?

    fun setShowHints(value: Boolean)

    fun setClusteringAlreadyChanged(value: Boolean)

    fun getLastVideoFeedbackTime(id: Long, key: String): Long

    /**
     * Read by AppSettingsRepository.isOfflineMode; its setOfflineMode writes through
     * setNeverShowSurveyDialog.
     */
    val isMetric: Boolean

    fun isIndicatorsAndSensorsBannerEnabled(id: Long, key: String): Boolean

    fun setBlockScreenMode(value: Int)

    /**
     * getGridSize returns the same Pair shape, two Ints.
     */
    fun setGridSize(gridSize: Pair<Int, Int>)

    fun clearNavigationSettings(id: Long, key: String)

    fun getUnitCardConfig(id: Long, key: String): UnitCardConfigurationData?

    val lastSelectedUnitId: Long?

    fun setLastPostLoginTime(unitId: Long)

    fun getLastDriverFeedbackTime(id: Long, key: String): Long

    /**
     * Written by AppSettingsRepository.setSelectedUnitId; the nullable lastSelectedUnitId is read
     * back there by getSelectedGroupId.
     */
    fun setLastSelectedUnitId(unitId: Long)

    fun saveNavigationMenuItems(
        id: Long,
        key: String,
        items: List<NavigationMenuItemData>
    )

    fun setNotificationEventsInHistoryShown(id: Long, key: String, visible: Boolean)

    /**
     * Read by AppSettingsRepository.getServerUrl.
     */
    val androidVersion: String

    fun setLastTracksOnHistoryFeedbackTime(id: Long, key: String, version: Long)

    fun getPackageName(): String

    fun setPushToken(value: String)

    fun setCheckedNotificationName(id: Long, key: String, value: String)

    val unitIcons: List<UnitIconData>

    /**
     * Written by AppSettingsRepository.setLastSyncTime.
     */
    fun setSurveyLaterDate(value: Long)

    fun setFirstVideoClickTime(id: Long, key: String, value: Long)

    fun getInfoSectionItems(id: Long, key: String): List<InfoSectionItemData>

    fun setAccountId(value: Long)

    fun getLong(name: String): Long

    fun getTrackCardConfig(id: Long, key: String): TrackCardConfigurationData?

    fun setSelectedUnitId(unitId: Long)

    fun getReportProperties(id: Long, key: String): ReportExecutionPropertiesData?

    val uniqueId: String

    fun disableTracksOnHistoryFeedback(id: Long, key: String)

    fun getGridSize(): Pair<Int, Int>

    fun getNavigationMenu(id: Long, key: String): List<NavigationMenuItemData>?

    fun setAppVersionToSkip(value: Int)

    fun isCardFavorite(id: Long, key: String): Boolean

    fun isDebugMode(): Boolean

    fun saveInfoSectionItems(
        id: Long,
        key: String,
        items: List<InfoSectionItemData>
    )

    fun setLastLoginTime(value: Long)

    /**
     * Written by AppSettingsRepository.setShowHints.
     */
    fun setLocationEnabled(value: Boolean)

    fun setNeverShowSurveyDialog(value: Boolean)

    fun isClusteringAlreadyChanged(): Boolean

    /**
     * Written by AppSettingsRepository.setLastUpdateTime, while getLastUpdateTime there reads
     * serverTime.
     */
    fun setLastSyncTime(value: Long)

    fun disableDriverFeedback(id: Long, key: String)

    /**
     * Non-null, yet AppSettingsRepository.getDefaultZoom returns it as Int?; that repository's
     * setMapStyle writes through setAppVersionToSkip.
     */
    val appVersionToSkip: Int

    fun isRingtoneIdUnset(): Boolean

    /**
     * Its returned Int is the result of AppSettingsRepository.getIconIndex for the same unit.
     */
    fun incrementSurveyLaterCounter(unitId: Long): Int

    fun setRingtoneId(value: Int)

    /**
     * Its returned Int is the result of AppSettingsRepository.getColorIndex.
     */
    fun getCardCount(unitId: Long): Int

    fun isCardStarred(id: Long, key: String): Boolean

    /**
     * Read by AppSettingsRepository.getLastSelectedUnitId, which passes a null through unchanged.
     */
    val defaultUnitId: Long?

    fun getMonitoringSettings(id: Long, key: String): MonitoringCardSettingsData?
}
