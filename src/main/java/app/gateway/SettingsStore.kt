/*
 * Holds user and app settings as getter and setter pairs plus read-only flags. These getters are
 * nullable and need a fallback: token, language, server URL, username, default zoom, selected
 * group and last selected unit.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.UnitIconsModel

interface SettingsStore {
    fun getLastUpdateTime(): Long
    fun isNotificationsEnabled(): Boolean
    fun clearCache()
    fun isDarkTheme(): Boolean
    fun getUserId(): Long
    fun isMapTilesEnabled(): Boolean
    /**
     * Takes an icon set name and returns a non-null model.
     */
    fun getUnitIcons(iconSet: String): UnitIconsModel
    fun setShowHints(showHints: Boolean)
    fun setCompactMode(compactMode: Boolean)
    fun getToken(): String?
    fun getLanguage(): String?
    fun isSoundEnabled(): Boolean
    fun isVibrationEnabled(): Boolean
    /**
     * The refresh interval is read and written as a Long.
     */
    fun getRefreshInterval(): Long
    fun setSoundEnabled(enabled: Boolean)
    fun isOfflineMode(): Boolean
    fun getSelectedGroupId(): Long?
    fun setSelectedUnitId(id: Long)
    fun getServerUrl(): String?
    fun setLanguage(language: String)
    fun setLastSyncTime(time: Long)
    fun setRefreshInterval(interval: Long)
    fun setTimeZoneOffset(offset: Long)
    fun getUsername(): String?
    fun setMapStyle(style: Int)
    fun setUserId(id: Long)
    fun setOfflineMode(offline: Boolean)
    fun setLastUpdateTime(time: Long)
    fun getDefaultZoom(): Int?
    fun getIconIndex(iconId: Long): Int
    fun getColorIndex(colorId: Long): Int
    fun getLastSelectedUnitId(): Long?
}
