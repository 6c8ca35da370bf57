package com.jalberix.wialon.local.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.InfoSectionItemData
import com.jalberix.wialon.data.model.MonitoringCardSettingsData
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.data.model.ReportExecutionPropertiesData
import com.jalberix.wialon.data.model.TrackCardConfigurationData
import com.jalberix.wialon.data.model.UnitCardConfigurationData
import com.jalberix.wialon.data.model.UnitIconData
import gd.e_2
import installation.i_2
import java.util.UUID
import app.settings3.AppSettingsLocal
import ui.AppConfig
import ui.ServerConfig

/**
 * Stores app-wide and per-user settings in two private SharedPreferences files. Per-user keys are
 * the base key followed by serverUrl and then userId, with no separator. For example, serverUrl
 * "x1" with userId 23 and serverUrl "x" with userId 123 both give a key ending "x123".
 */
class SharedAppPreferences(
	private val context: Context
): AppSettingsLocal {

	private val appPreferences: SharedPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
	/**
	 * This is a separate file from app_pref. Only the intro flag is read from it here.
	 */
	private val settingsPreferences: SharedPreferences = context.getSharedPreferences(
		settingsPreferencesName,
		Context.MODE_PRIVATE
	)

	/**
	 * The JSON card configs go through this shared instance, while the list and map helpers create
	 * a new Gson per call. Both use default settings.
	 */
	private val gson: Gson = Gson()

	/**
	 * Returns 0 when no update date was ever stored.
	 */
	override fun getLastUpdateDate(): Long = appPreferences.getLong("key_last_update_date", 0)

	override fun hideIndicatorsAndSensorsBanner(userId: Long, serverUrl: String) {
		// The banner defaults to shown. Only this call turns it off, and only for the given server
		// and user.
		appPreferences.edit { putBoolean("key_show_indicators_and_sensors_banner$serverUrl$userId", false) }
	}

	override fun isFontScaleEventSent(): Boolean = appPreferences.getBoolean("key_font_scale_event_sent", false)

	override fun isShowNotificationEventsInHistory(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_settings_show_notification_events_in_history$serverUrl$userId", false)
	}

	override fun setRootedDeviceAnalyticsEventSent() {
		appPreferences.edit { putBoolean("key_is_rooted_device_analytics_event_sent", true) }
	}

	override fun getRingtoneId(): Int = appPreferences.getInt("ringtone_id", 0)

	override fun isNeverShowRateDialog(): Boolean = appPreferences.getBoolean("key_never_show_rate_dialog", false)

	override fun setFontScaleEventSent(isSent: Boolean) {
		appPreferences.edit { putBoolean("key_font_scale_event_sent", isSent) }
	}

	override fun getRateLaterDate(): Long = appPreferences.getLong("key_rate_later_date", 0)

	/**
	 * An unset counter reads as 0, so the first call stores 1. The read and the write happen
	 * inside the same edit block.
	 */
	override fun incrementDriverAssignmentCount(userId: Long, serverUrl: String) {
		appPreferences.edit {
			putInt("key_driver_assignment_count$serverUrl$userId", getDriverAssignmentCount(userId, serverUrl).inc())
		}
	}

	/**
	 * Reads true until saveUnitCardConfig stores a value.
	 */
	override fun isUnitCardConfigurationDefault(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_is_unit_card_configuration_default$serverUrl$userId", true)
	}

	/**
	 * "fcm" is returned only when e_2.q().i(context) returns 0. Any other result gives null.
	 */
	override fun getPushServiceType(): String? {
		return if (e_2.q().i(context) == 0) {
			"fcm"
		} else null
	}

	override fun saveTrackCardConfig(userId: Long, serverUrl: String, trackCardConfiguration: TrackCardConfigurationData) {
		appPreferences.edit {
			putString("key_track_card_configuration$serverUrl$userId", gson.toJson(trackCardConfiguration))
		}
	}

	override fun getNotificationTab(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_notification_tab$serverUrl$userId", 0)
	}

	override fun getDarkMode(): Int = appPreferences.getInt("key_settings_dark_mode", 0)

	override fun saveReportProperties(userId: Long, serverUrl: String, reportExecutionProperties: ReportExecutionPropertiesData) {
		appPreferences.edit {
			putString("key_report_execution_properties$serverUrl$userId", gson.toJson(reportExecutionProperties))
		}
	}

	/**
	 * This is two separate edits. "monitoring_tab" has no user or server suffix, so the last user
	 * to save sets isMonitoringTabShown for everyone.
	 */
	override fun saveMonitoringSettings(userId: Long, serverUrl: String, settings: MonitoringCardSettingsData) {
		appPreferences.edit { putBoolean("monitoring_tab", settings.unitsShown) }
		appPreferences.edit {
			putString("key_monitoring_card_settings$serverUrl$userId", gson.toJson(settings))
		}
	}

	override fun getVideo2FirstClickDate(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_video2_first_click$serverUrl$userId", 0)
	}

	/**
	 * An unset mode reads as 2, not 0.
	 */
	override fun getBlockScreenMode(): Int = appPreferences.getInt("block_screen_mode", 2)

	/**
	 * Merges the saved menu with the menu in AppConfig. Saved order is kept, saved availability is
	 * updated from the config, and available items missing from the saved list are added. Saved
	 * items that are absent from the config stay in the list.
	 */
	override fun getNavigationMenuItems(userId: Long, serverUrl: String): List<NavigationMenuItemData> {
		val menuItemsString = appPreferences.getString("key_settings_menu_items$serverUrl$userId", "")
		val itemsList = if (menuItemsString.isNullOrEmpty().not()) {
			val listType = object : TypeToken<List<NavigationMenuItemData>>() {}.type
			Gson().fromJson<List<NavigationMenuItemData>>(menuItemsString, listType)
				.toMutableList()
		} else emptyList<NavigationMenuItemData>().toMutableList()

		val allItemsList = mutableListOf<NavigationMenuItemData>()

		try {
			// The config must be a JSON array of single-key objects, each like {"map": {"hidden":
			// false, "available": true}}. The first key picks the id, and the array index becomes
			// the position.
			val fullMenuOrder = JsonParser().parse(AppConfig.getAppConfig()).asJsonArray
			fullMenuOrder.forEachIndexed { index, jsonElement ->
				val itemKey = jsonElement.asJsonObject.keySet().firstOrNull()
				val itemId = when (itemKey) {
					"custom" -> 7
					"dashboard" -> 5
					"tracks" -> 9
					"map" -> 1
					"video" -> 8
					"reports" -> 2
					"geofences" -> 4
					"notifications" -> 3
					"monitoring" -> 0
					else -> -1
				}
				val menuItem = NavigationMenuItemData(
					id = itemId,
					position = index,
					isVisible = jsonElement.asJsonObject[itemKey]
						.asJsonObject["hidden"].asBoolean.not(),
					isAvailable = jsonElement.asJsonObject[itemKey]
						.asJsonObject["available"].asBoolean
				)
				allItemsList.add(menuItem)
			}
			// This item is appended only when the whole config parsed. Its id 6 has no entry in
			// the key mapping above.
			allItemsList.add(NavigationMenuItemData(6, 8, true, false, true))
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// Nothing is saved yet, so the full config list is stored and returned as is, including
		// unavailable items.
		if (itemsList.isEmpty()) {
			saveNavigationMenuItems(userId, ServerConfig.getServerUrl(), allItemsList)
			return allItemsList
		} else {
			// Saved items whose availability changed take the configured value
			val updatedCurrentItemsList = mutableListOf<NavigationMenuItemData>()
			// Only items whose availability differs from the config are touched. The saved item is
			// changed in place, and updatedCurrentItemsList only records that a save is needed.
			itemsList.forEach { savedItem ->
				val updatedItem = allItemsList
					.find { fullItem -> fullItem.id == savedItem.id && fullItem.isAvailable != savedItem.isAvailable }
				if (updatedItem != null) {
					savedItem.isAvailable = updatedItem.isAvailable
					updatedCurrentItemsList.add(updatedItem)
				}
			}
			val updatedFullItemsList = mutableListOf<NavigationMenuItemData>()
			allItemsList.forEach { fullItem ->
				if (fullItem.isAvailable) updatedFullItemsList.add(fullItem)
			}
			// Available items missing from the saved list are appended; tracks go right after the map
			updatedFullItemsList.forEach { fullItem ->
				if (itemsList.isEmpty() || itemsList.none { it.id == fullItem.id }) {
					updatedCurrentItemsList.add(fullItem)
					// Tracks (id 9) go right after the map (id 1) when the map is present. For a
					// saved list [map, reports] the result is [map, tracks, reports]. If the map
					// is last, or there is no map, tracks are appended.
					val shouldInsertNearMap = fullItem.id == 9
					val mapItem = itemsList.find { it.id == 1 }
					if (shouldInsertNearMap && mapItem != null) {
						val newIndex = itemsList.indexOf(mapItem)
						if (newIndex < itemsList.size.dec()) {
							itemsList.add(newIndex.inc(), fullItem)
						} else {
							itemsList.add(fullItem)
						}
					} else {
						itemsList.add(fullItem)
					}
					// Positions are renumbered after each insertion so that position always equals
					// the list index.
					itemsList.forEachIndexed { index, navigationMenuItemData ->
						navigationMenuItemData.position = index
					}
				}
			}
			// The merged list is written back only when availability changed or an item was added.
			// Otherwise the stored JSON stays untouched.
			if (updatedCurrentItemsList.isNotEmpty()) {
				saveNavigationMenuItems(userId, ServerConfig.getServerUrl(), itemsList)
			}
			return itemsList
		}
	}

	override fun saveTrackSettings(userId: Long, serverUrl: String, trackSettings: String) {
		appPreferences.edit { putString("key_track_settings$serverUrl$userId", trackSettings) }
	}

	override fun isShowVideo2Feedback(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_video2_feedback$serverUrl$userId", true)
	}

	override fun isNotificationSwitchEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_settings_notification_switch$serverUrl$userId", false)
	}

	override fun isShowDriverFeedback(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_driver_feedback$serverUrl$userId", true)
	}

	override fun setShowInfoTooltip(userId: Long, serverUrl: String, isShown: Boolean) {
		appPreferences.edit { putBoolean("key_show_info_tooltip$serverUrl$userId", isShown) }
	}

	/**
	 * Keyed by server only. All users on the same server share this flag.
	 */
	override fun setLocalExpirationLogging(serverUrl: String, isLogging: Boolean) {
		appPreferences.edit { putBoolean("is_local_expiration_logging$serverUrl", isLogging) }
	}

	override fun getLastTracksOnHistoryFeedbackDate(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_last_tracks_on_history_feedback_date$serverUrl$userId", 0)
	}

	override fun setLastLocalExpirationAlertDate(serverUrl: String, date: Long) {
		appPreferences.edit { putLong("date_last_local_expiration_alert$serverUrl", date) }
	}

	override fun getTracksOnHistoryClickCount(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_tracks_on_history_click_count$serverUrl$userId", 0)
	}

	override fun getLastPostLoginDate(): Long = appPreferences.getLong("key_last_post_login_date", 0)

	override fun getLongVersionCode(): Long {
		val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
		return versionCode
	}

	/**
	 * With nothing stored, an empty mutable map is returned.
	 */
	override fun getMostUsedNavigationApps(): Map<String, Int> {
		val savedNavigationAppUsageMap = appPreferences.getString("key_most_used_navigation_apps", "")
		return if (savedNavigationAppUsageMap.isNullOrEmpty().not()) {
			val tokenType = object : TypeToken<Map<String, Int>>() {}.type
			Gson().fromJson(savedNavigationAppUsageMap, tokenType)
		} else mutableMapOf()
	}

	/**
	 * The config and its default flag are written in one edit, so they are applied together.
	 */
	override fun saveUnitCardConfig(userId: Long, serverUrl: String, unitCardConfiguration: UnitCardConfigurationData, isDefaultConfiguration: Boolean) {
		appPreferences.edit {
			putString("key_unit_card_configuration$serverUrl$userId", gson.toJson(unitCardConfiguration))
			putBoolean("key_is_unit_card_configuration_default$serverUrl$userId", isDefaultConfiguration)
		}
	}

	override fun isLocalExpirationLogging(serverUrl: String): Boolean {
		return appPreferences.getBoolean("is_local_expiration_logging$serverUrl", false)
	}

	override fun setNotificationTab(userId: Long, serverUrl: String, tab: Int) {
		appPreferences.edit { putInt("key_notification_tab$serverUrl$userId", tab) }
	}

	/**
	 * The string is looked up by name at runtime. If "app_name" does not exist, getIdentifier
	 * returns 0 and getString throws Resources.NotFoundException.
	 */
	override fun getAppName(): String {
		val identifier = context.resources.getIdentifier("app_name", "string", context.packageName)
		return context.getString(identifier)
	}

	override fun isShowTracksOnHistoryFeedback(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_tracks_on_history_feedback$serverUrl$userId", true)
	}

	override fun setNotificationSwitchEnabled(userId: Long, serverUrl: String, isEnabled: Boolean) {
		appPreferences.edit { putBoolean("key_settings_notification_switch$serverUrl$userId", isEnabled) }
	}

	override fun setDarkMode(darkMode: Int) {
		appPreferences.edit { putInt("key_settings_dark_mode", darkMode) }
	}

	override fun getLastAccountExpirationAlertDate(): Long = appPreferences.getLong("date_of_last_account_expiration_alert", 0)

	override fun isShowVideo2Onboarding(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_video2_onboarding$serverUrl$userId", true)
	}

	override fun hidePromoForIcons(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_promo_for_icons$serverUrl$userId", false) }
	}

	override fun isRootedDeviceAnalyticsEventSent(): Boolean = appPreferences.getBoolean("key_is_rooted_device_analytics_event_sent", false)

	override fun incrementTracksOnHistoryClickCount(userId: Long, serverUrl: String) {
		appPreferences.edit {
			putInt("key_tracks_on_history_click_count$serverUrl$userId", getTracksOnHistoryClickCount(userId, serverUrl).inc())
		}
	}

	override fun getDriverAssignmentCount(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_driver_assignment_count$serverUrl$userId", 0)
	}

	override fun hideVideo2Onboarding(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_video2_onboarding$serverUrl$userId", false) }
	}

	override fun acceptPolicy() {
		appPreferences.edit { putBoolean("key_policy_accepted", true) }
	}

	override fun hideVideo2Feedback(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_video2_feedback$serverUrl$userId", false) }
	}

	override fun setLastVideo2FeedbackDate(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_last_video2_feedback_date$serverUrl$userId", date) }
	}

	override fun setTracksOnHistoryFirstClickDate(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_tracks_on_history_first_click$serverUrl$userId", date) }
	}

	override fun setLastDriverFeedbackDate(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_last_driver_feedback_date$serverUrl$userId", date) }
	}

	override fun getCheckedNotificationNameForFiltering(userId: Long, serverUrl: String): String {
		return appPreferences.getString("key_checked_notification_name_for_filtering$serverUrl$userId", "").orEmpty()
	}

	/**
	 * The same check as getPushServiceType applies. On a non-zero result the stored token is
	 * ignored and "" is returned.
	 */
	override fun getFcmToken(): String {
		return if (e_2.q().i(context) == 0) {
			appPreferences.getString("fcm_token", "").orEmpty()
		} else ""
	}

	override fun hideTrackOnHistoryOnboarding(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_track_on_history_onboarding$serverUrl$userId", false) }
	}

	override fun isShowPromoForIcons(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_promo_for_icons$serverUrl$userId", true)
	}

	/**
	 * Falls back to "unknown" both when the package lookup fails and when versionName is null.
	 */
	override fun getAppVersionName(): String {
		val packageInfo: PackageInfo
		try {
			packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
		} catch (e: PackageManager.NameNotFoundException) {
			return "unknown"
		}
		return packageInfo.versionName ?: "unknown"
	}

	override fun saveMostUsedNavigationApps(map: Map<String, Int>) {
		appPreferences.edit { putString("key_most_used_navigation_apps", Gson().toJson(map)) }
	}

	override fun getVideo2ClickCount(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_video2_click_count$serverUrl$userId", 0)
	}

	override fun isDeviceRooted(): Boolean = i_2.y()

	override fun setShowIconTooltip(userId: Long, serverUrl: String, isShown: Boolean) {
		appPreferences.edit { putBoolean("key_show_icon_tooltip$serverUrl$userId", isShown) }
	}

	override fun incrementVideo2ClickCount(userId: Long, serverUrl: String) {
		appPreferences.edit {
			putInt("key_video2_click_count$serverUrl$userId", getVideo2ClickCount(userId, serverUrl).inc())
		}
	}

	/**
	 * Analytics are off only for these two package names. Every other build reports true.
	 */
	override fun isAnalyticsEnabled(): Boolean {
		val packageName = context.packageName
		return packageName != "com.jalberix.wialon_client" && packageName != "com.jalberix.wialon_local_1504"
	}

	override fun isShowTrackOnHistoryOnboarding(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_track_on_history_onboarding$serverUrl$userId", true)
	}

	override fun getTracksOnHistoryFirstClickDate(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_tracks_on_history_first_click$serverUrl$userId", 0)
	}

	override fun getFirstInstallDate(): Long = appPreferences.getLong("key_first_install_date", 0)

	override fun isPolicyAccepted(): Boolean = appPreferences.getBoolean("key_policy_accepted", false)

	/**
	 * An empty stored string is treated like no value and gives null.
	 */
	override fun getTrackSettings(userId: Long, serverUrl: String): String? {
		val trackSettings = appPreferences.getString("key_track_settings$serverUrl$userId", "")
		return if (trackSettings.isNullOrEmpty().not()) trackSettings else null
	}

	override fun setNeverShowRateDialog(neverShow: Boolean) {
		appPreferences.edit { putBoolean("key_never_show_rate_dialog", neverShow) }
	}

	override fun setClusteringAlreadyChanged(isChanged: Boolean) {
		appPreferences.edit { putBoolean("key_settings_clustering_already_changed", isChanged) }
	}

	override fun getLastVideo2FeedbackDate(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_last_video2_feedback_date$serverUrl$userId", 0)
	}

	/**
	 * The intro shows only while both flags are true. Both default to true on a fresh install, so
	 * clearing either one hides it.
	 */
	override fun isShowIntro(): Boolean {
		val showIntro = settingsPreferences.getBoolean(showIntroKey, true)
		return appPreferences.getBoolean("app_first_start", true) && showIntro
	}

	override fun isShowIndicatorsAndSensorsBanner(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_indicators_and_sensors_banner$serverUrl$userId", true)
	}

	override fun setBlockScreenMode(mode: Int) {
		appPreferences.edit { putInt("block_screen_mode", mode) }
	}

	/**
	 * The Pair is split across two keys and written in one edit. getUnitInfoTab reads them back
	 * with defaults 0 and 1.
	 */
	override fun setUnitInfoTab(tab: Pair<Int, Int>) {
		appPreferences.edit {
			putInt("key_unit_info_tab", tab.first)
			putInt("key_unit_info_tab_state", tab.second)
		}
	}

	override fun hidePromoForCustomizableUnitCard(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_promo_for_customizable_unit_card$serverUrl$userId", false) }
	}

	/**
	 * No stored JSON gives null. Otherwise Gson maps the stored JSON to the class.
	 */
	override fun getUnitCardConfig(userId: Long, serverUrl: String): UnitCardConfigurationData? {
		val unitCardConfigurationString = appPreferences.getString("key_unit_card_configuration$serverUrl$userId", "")
		return if (unitCardConfigurationString.isNullOrEmpty().not()) {
			gson.fromJson(unitCardConfigurationString, UnitCardConfigurationData::class.java)
		} else null
	}

	/**
	 * Returns null when packageManager or packageInfo is null. It returns Int.MIN_VALUE as a Long
	 * when the package is not found. The Int versionCode is widened to Long.
	 */
	@Suppress("DEPRECATION")
	override fun getAppVersionCode(): Long? {
		return try {
			val packageInfo: PackageInfo? = context.packageManager?.getPackageInfo(context.packageName, 0)
			packageInfo?.versionCode?.toLong()
		} catch (e: PackageManager.NameNotFoundException) {
			Int.MIN_VALUE.toLong()
		}
	}

	override fun setLastPostLoginDate(date: Long) {
		appPreferences.edit { putLong("key_last_post_login_date", date) }
	}

	override fun getLastDriverFeedbackDate(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_last_driver_feedback_date$serverUrl$userId", 0)
	}

	override fun setFirstInstallDate(date: Long) {
		appPreferences.edit { putLong("key_first_install_date", date) }
	}

	override fun saveNavigationMenuItems(userId: Long, serverUrl: String, items: List<NavigationMenuItemData>) {
		appPreferences.edit {
			val itemsString = Gson().toJson(items)
			putString("key_settings_menu_items$serverUrl$userId", itemsString)
		}
	}

	override fun setShowNotificationEventsInHistory(userId: Long, serverUrl: String, isShown: Boolean) {
		appPreferences.edit { putBoolean("key_settings_show_notification_events_in_history$serverUrl$userId", isShown) }
	}

	/**
	 * Formats the SDK level and release string. For example, SDK 33 with release "13" gives
	 * "33(13)".
	 */
	override fun getOsVersion(): String {
		val version = Build.VERSION.SDK_INT
		val release = Build.VERSION.RELEASE
		return "$version($release)"
	}

	override fun setLastTracksOnHistoryFeedbackDate(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_last_tracks_on_history_feedback_date$serverUrl$userId", date) }
	}

	override fun getAppPackageName(): String = context.packageName

	override fun saveFcmToken(token: String) {
		appPreferences.edit { putString("fcm_token", token) }
	}

	override fun saveCheckedNotificationNameForFiltering(userId: Long, serverUrl: String, checkedNotificationName: String) {
		appPreferences.edit { putString("key_checked_notification_name_for_filtering$serverUrl$userId", checkedNotificationName) }
	}

	/**
	 * Any failure opening or parsing the asset yields an empty list. The error is printed.
	 */
	override fun getUnitIcons(): List<UnitIconData> {
		val type = object : TypeToken<List<UnitIconData>>() {}.type
		return try {
			val icons = context.assets.open("unit_icons.json", AssetManager.ACCESS_BUFFER)
				.bufferedReader().use { it.readText() }
			Gson().fromJson(icons, type)
		} catch (e: Exception) {
			e.printStackTrace()
			emptyList()
		}
	}

	override fun setSurveyLaterDate(date: Long) {
		appPreferences.edit { putLong("key_survey_later_date", date) }
	}

	override fun setVideo2FirstClickDate(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_video2_first_click$serverUrl$userId", date) }
	}

	override fun getInfoSectionItems(userId: Long, serverUrl: String): List<InfoSectionItemData> {
		// The key spelling must match saveInfoSectionItems exactly, or saved items will not be
		// found.
		val infoSectionItemsString = appPreferences.getString("key_settings_ifo_section_items$serverUrl$userId", "")
		return if (infoSectionItemsString.isNullOrEmpty().not()) {
			val listType = object : TypeToken<List<InfoSectionItemData>>() {}.type
			Gson().fromJson(infoSectionItemsString, listType)
		} else emptyList()
	}

	override fun setLastAccountExpirationAlertDate(date: Long) {
		appPreferences.edit { putLong("date_of_last_account_expiration_alert", date) }
	}

	override fun getLastLocalExpirationAlertDate(serverUrl: String): Long {
		return appPreferences.getLong("date_last_local_expiration_alert$serverUrl", 0)
	}

	override fun getTrackCardConfig(userId: Long, serverUrl: String): TrackCardConfigurationData? {
		val trackConfigString = appPreferences.getString("key_track_card_configuration$serverUrl$userId", "")
		return if (trackConfigString.isNullOrEmpty().not()) {
			gson.fromJson(trackConfigString, TrackCardConfigurationData::class.java)
		} else null
	}

	override fun setRateLaterDate(date: Long) {
		appPreferences.edit { putLong("key_rate_later_date", date) }
	}

	override fun getReportProperties(userId: Long, serverUrl: String): ReportExecutionPropertiesData? {
		val reportsPropertiesString = appPreferences.getString("key_report_execution_properties$serverUrl$userId", "")
		return if (reportsPropertiesString.isNullOrEmpty().not()) {
			gson.fromJson(reportsPropertiesString, ReportExecutionPropertiesData::class.java)
		} else null
	}

	/**
	 * The id is created once and kept in its own preferences file, apart from app_pref. commit()
	 * writes synchronously, so the id is on disk before it is returned and later calls return the
	 * same value.
	 */
	override fun getDeviceId(): String {
		val sharedPreferences = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE)
		var deviceId = sharedPreferences.getString("PREF_UNIQUE_ID", null)
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString()
			val editor = sharedPreferences.edit()
			editor.putString("PREF_UNIQUE_ID", deviceId)
			editor.commit()
		}
		return deviceId
	}

	override fun hideTracksOnHistoryFeedback(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_tracks_on_history_feedback$serverUrl$userId", false) }
	}

	override fun getUnitInfoTab(): Pair<Int, Int> {
		return Pair(appPreferences.getInt("key_unit_info_tab", 0), appPreferences.getInt("key_unit_info_tab_state", 1))
	}

	/**
	 * Returns the stored list as saved, with no merge against the config. Compare
	 * getNavigationMenuItems.
	 */
	override fun getNavigationMenu(userId: Long, serverUrl: String): List<NavigationMenuItemData> {
		val menuItemsString = appPreferences.getString("key_settings_menu_items$serverUrl$userId", "")
		return if (menuItemsString.isNullOrEmpty().not()) {
			val listType = object : TypeToken<List<NavigationMenuItemData>>() {}.type
			Gson().fromJson(menuItemsString, listType)
		} else emptyList()
	}

	override fun setAppVersionToSkip(versionCode: Int) {
		appPreferences.edit { putInt("key_app_version_to_skip", versionCode) }
	}

	override fun isShowIconTooltip(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_icon_tooltip$serverUrl$userId", true)
	}

	override fun isMonitoringTabShown(): Boolean = appPreferences.getBoolean("monitoring_tab", true)

	override fun saveInfoSectionItems(userId: Long, serverUrl: String, items: List<InfoSectionItemData>) {
		appPreferences.edit {
			val itemsString = Gson().toJson(items)
			putString("key_settings_ifo_section_items$serverUrl$userId", itemsString)
		}
	}

	override fun setLastUpdateDate(date: Long) {
		appPreferences.edit { putLong("key_last_update_date", date) }
	}

	override fun setAppFirstStart(isFirstStart: Boolean) {
		appPreferences.edit { putBoolean("app_first_start", isFirstStart) }
	}

	override fun setNeverShowSurveyDialog(neverShow: Boolean) {
		appPreferences.edit { putBoolean("key_never_show_survey_dialog", neverShow) }
	}

	override fun isClusteringAlreadyChanged(): Boolean = appPreferences.getBoolean("key_settings_clustering_already_changed", false)

	override fun setAppVersion(version: Long) {
		appPreferences.edit { putLong("app_version", version) }
	}

	override fun hideDriverFeedback(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_driver_feedback$serverUrl$userId", false) }
	}

	override fun getAppVersionToSkip(): Int = appPreferences.getInt("key_app_version_to_skip", 0)

	/**
	 * The default here is -1, while getRingtoneId uses 0. An unset ringtone therefore reads as 0
	 * from getRingtoneId, and this check reports true. A stored -1 also counts as not set.
	 */
	override fun isRingtoneNotSet(): Boolean = appPreferences.getInt("ringtone_id", -1) == -1

	/**
	 * Each survey id has its own counter. The first call for an id returns 1.
	 */
	override fun incrementSurveyLaterCounter(id: Long): Int {
		val counter = appPreferences.getInt("key_survey_later_counter$id", 0)
		val newCounter = counter.inc()
		appPreferences.edit { putInt("key_survey_later_counter$id", newCounter) }
		return newCounter
	}

	override fun setRingtoneId(ringtoneId: Int) {
		appPreferences.edit { putInt("ringtone_id", ringtoneId) }
	}

	/**
	 * The key is the bare id. For example, id 42 uses key "42", which does not overlap
	 * "key_survey_later_counter42".
	 */
	override fun incrementCounter(id: Long): Int {
		val counter = appPreferences.getInt(id.toString(), 0)
		val newCounter = counter.inc()
		appPreferences.edit { putInt(id.toString(), newCounter) }
		return newCounter
	}

	override fun isShowPromoForCustomizableUnitCard(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_promo_for_customizable_unit_card$serverUrl$userId", true)
	}

	/**
	 * getLong never returns null, so an unset version comes back as Long.MIN_VALUE.
	 */
	override fun getAppVersion(): Long? = appPreferences.getLong("app_version", Long.MIN_VALUE)

	override fun getMonitoringSettings(userId: Long, serverUrl: String): MonitoringCardSettingsData? {
		val monitoringSettingsString = appPreferences.getString("key_monitoring_card_settings$serverUrl$userId", "")
		return if (monitoringSettingsString.isNullOrEmpty().not()) {
			gson.fromJson(monitoringSettingsString, MonitoringCardSettingsData::class.java)
		} else null
	}

	companion object {
		private const val showIntroKey = "show_intro"
		private const val settingsPreferencesName = "settings_preferences"
	}

}
