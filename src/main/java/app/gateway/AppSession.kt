/*
 * Defines the app-wide session contract: sign-in and credential checks, tokens and server time,
 * selected unit and group, monitoring and notification tabs, card configurations, geofence
 * visibility, and onboarding and feedback prompts. Most values come as getter and setter pairs.
 * Prompt state is spread over counters, first-click times, last-feedback times and disable
 * switches. Several getters are nullable: selected unit, current user, report properties, unit
 * card config, favorite group, track settings and GPRS duration. Callers must handle null for each
 * of them.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.wialon.domain.entities.video.VideoUnit
import java.util.HashMap

interface AppSession {
    fun isIndicatorsAndSensorsBannerEnabled(): Boolean
    /**
     * Video, driver and tracks-on-history prompts each expose a last-feedback time setter and
     * getter, a disable call and an isEnabled check.
     */
    fun setLastVideoFeedbackTime(time: Long)
    fun getLastDriverFeedbackTime(): Long
    /**
     * Takes account name, user name and password and reports only whether they match, as a
     * Boolean.
     */
    fun checkCredentials(accountName: String, userName: String, password: String): Boolean
    fun isGuest(): Boolean
    fun getPageIndex(): Int
    fun setFirstRun(value: Boolean)
    /**
     * Video clicks, tracks-on-history clicks, driver assignments and launches are counters with
     * only an increment and a getter, so a caller cannot set them to an arbitrary value.
     */
    fun incrementVideoClickCount()
    fun isTracksOnHistoryOnboardingEnabled(): Boolean
    fun isTrialMode(): Boolean
    fun disableVideoOnboarding()
    fun getVideoClickCount(): Int
    fun setFocusUnitId(unitId: Long)
    fun disableIconsPromo()
    fun setFirstTracksOnHistoryClickTime(time: Long)
    fun disableTracksOnHistoryFeedback()
    fun setTrackingEnabled(value: Boolean)
    fun isDebugMode(): Boolean
    fun setTrackCardConfig(config: TrackCardConfigurationDomain)
    fun isLandscape(): Boolean
    fun hideMenu()
    fun isVideoOnboardingEnabled(): Boolean
    fun getInfoSections(): List<InfoSectionItem>
    fun isTracksOnHistoryFeedbackEnabled(): Boolean
    /**
     * The config is passed together with a refreshOnly flag. getUnitCardConfig may return null,
     * while getTrackCardConfig is non-null.
     */
    fun setUnitCardConfig(config: UnitCardConfigurationDomain, refreshOnly: Boolean)
    fun getMenuItems(): List<NavigationMenuItem>
    fun clearUserData()
    fun getFirstVideoClickTime(): Long
    fun getDriverAssignmentCount(): Int
    fun setFirstVideoClickTime(time: Long)
    fun getReportProperties(): ReportExecutionPropertiesDomain?
    fun setReportVisible(show: Boolean)
    fun setInfoSections(sections: List<InfoSectionItem>)
    fun getNotificationTab(): Int
    fun getLastVideoFeedbackTime(): Long
    /**
     * Returns a java.util.HashMap from Long keys to lists of Long ids, as
     * getVisibleGeoFencesInGroups does, so callers receive a mutable map type.
     */
    fun getVisibleGeoFencesByParent(): HashMap<Long, List<Long>>
    /**
     * accountName may be null, and clearPassword defaults to false when a caller omits it.
     */
    fun logout(accountName: String?, clearPassword: Boolean = false)
    fun refreshSession()
    /**
     * Both getSelectedUnit and getSelectedUnitInfo may return null when no unit is stored.
     */
    fun getSelectedUnit(): AppUnit?
    fun getSelectedUnitInfo(): Pair<Long, String>?
    fun isVideoFeedbackEnabled(): Boolean
    fun getMonitoringTab(): MonitoringCardSettingsDomain.Tab
    fun setLastTracksOnHistoryFeedbackTime(time: Long)
    fun getSessionId(): Long
    fun getMonitoringMode(): Int
    fun incrementDriverAssignmentCount()
    /**
     * oldID is nullable while newID is a list. enable and isVisible both default to false, so
     * callers that omit them pass false for both.
     */
    fun changeGeoFencesVisibility(oldID: Long?, newID: List<Long>, groupId: Boolean, enable: Boolean = false, isVisible: Boolean = false)
    fun setLogEnablingOfDriverNamesOnMap(value: Boolean)
    fun getVisibleUnitIds(first: Boolean, second: Boolean): List<Long>
    fun disableIndicatorsAndSensorsBanner()
    fun disableDriverFeedback()
    fun getUnitCardConfig(): UnitCardConfigurationDomain?
    fun getServerTimeAt(timeInMillis: Long): ServerTime
    fun getTrackSettings(): String?
    fun isClusteringAlreadyChanged(): Boolean
    fun setTrackSettings(trackSettings: String)
    fun getLastTracksOnHistoryFeedbackTime(): Long
    fun updateFavorites(items: List<Long>, enable: Boolean)
    fun getMonitoringSettings(): MonitoringCardSettingsDomain
    fun isSignedIn(): Boolean
    fun getCurrentGroupId(): Long
    fun incrementTracksOnHistoryClickCount()
    /**
     * The window size is stored as a Pair of Ints and read back through getWindowSize.
     */
    fun setWindowSize(value: Pair<Int, Int>)
    fun getVideoUnits(): Map<Long, VideoUnit>
    fun getUnitIndex(unitId: Long): Int
    fun setErrorMessage(message: String?)
    fun incrementLaunchCount()
    /**
     * Takes one unit id plus a LongArray of ids and returns a non-null String.
     */
    fun getUnitLabel(unit: Long, ids: LongArray): String
    fun getFirstTracksOnHistoryClickTime(): Long
    fun isLogEnablingOfDriverNamesOnMap(): Boolean
    fun isOpenedFromMap(): Boolean
    fun getSelectedGroupId(): Long
    fun setMenuItems(items: List<NavigationMenuItem>)
    /**
     * setLoginToken requires a non-null token, while setSessionToken accepts null; getAuthToken
     * returns a non-null String.
     */
    fun setLoginToken(token: String)
    fun setUserName(name: String?)
    fun getAuthToken(): String
    fun getVisibleGeoFencesInGroups(): HashMap<Long, List<Long>>
    fun setCheckedNotificationName(name: String)
    fun getUserMoveDuration(): Long
    fun setInfoTooltipShown(value: Boolean)
    fun isMapVisible(): Boolean
    fun setMonitoringSettings(settings: MonitoringCardSettingsDomain)
    fun setNotificationTab(tab: Int)
    fun canChangePassword(): Boolean
    fun setMonitoringTab(tab: MonitoringCardSettingsDomain.Tab)
    fun setLastDriverFeedbackTime(time: Long)
    fun getWindowSize(): Pair<Int, Int>
    fun setAddUnitsIfMonitoringListEmpty(value: Boolean)
    fun setMonitoringMode(mode: Int)
    fun resetAll()
    /**
     * May return null, so callers must handle a missing duration.
     */
    fun getGprsDuration(): Long?
    fun isSplitView(): Boolean
    fun isExpired(): Boolean
    fun getGroupUnitIds(visible: Boolean): List<Long>
    fun getCheckedNotificationName(): String
    fun getCurrentUser(): AppUser?
    fun getLaunchCount(): Int
    fun getVideoSessionKey(): String
    fun isBlocked(): Boolean
    fun disableVideoFeedback()
    fun getServerTime(): ServerTime
    fun getTracksOnHistoryClickCount(): Int
    fun setServerName(name: String?)
    fun getFavoriteGroupId(): Long?
    fun setReportProperties(props: ReportExecutionPropertiesDomain)
    fun isDriverFeedbackEnabled(): Boolean
    fun getTrackCardConfig(): TrackCardConfigurationDomain
    fun setSessionToken(token: String?)
    fun disableTracksOnHistoryOnboarding()
}
