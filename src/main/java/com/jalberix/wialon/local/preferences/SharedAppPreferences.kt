/*
 * Stores app-wide and per-account settings for AppSettingsLocal in Android SharedPreferences,
 * mostly in the "app_pref" file. Per-account keys are a prefix followed by the server URL and the
 * user id, so each account on each server keeps its own values. Getters read a key with a fixed
 * default, and setters write it in the androidx edit block, which applies the change in the
 * background. Structured values are stored as Gson JSON strings, and a missing or empty string
 * reads back as null or an empty collection. Some properties come from the platform instead:
 * package info, Play services, build version, the root check and a bundled asset.
 */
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
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.internal.common.CommonUtils
import java.util.UUID
import app.settings3.AppSettingsLocal
import ui.AppConfig

/**
 * Holds no cached values: every getter reads SharedPreferences, the package manager or the assets
 * when it is called. Getters and setters are paired by key string, not by method name, so the
 * pairs below are noted where their names differ.
 */
class SharedAppPreferences(
	private val context: Context
): AppSettingsLocal {

	/**
	 * Holds every key in this class except show_intro and the unique install id.
	 */
	private val appPreferences: SharedPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
	/**
	 * Read only by isMetric, for the show_intro flag. Nothing in this class writes to it.
	 */
	private val settingsPreferences: SharedPreferences = context.getSharedPreferences(
		settingsPreferencesName,
		Context.MODE_PRIVATE
	)

	/**
	 * Shared instance used for single-object configs. The list and map methods create a new Gson
	 * on each call instead.
	 */
	private val gson: Gson = Gson()

	/**
	 * Reads the key written by setLastLoginTime. Returns 0 if that key has never been written.
	 */
	override val serverTime: Long get() = appPreferences.getLong("key_last_update_date", 0)

	override fun disableIndicatorsAndSensorsBanner(userId: Long, serverUrl: String) {
		// The key has no separator. For example, server "srv" and user 12 give
		// "key_show_indicators_and_sensors_bannersrv12". isIndicatorsAndSensorsBannerEnabled reads
		// the same key with default true.
		appPreferences.edit { putBoolean("key_show_indicators_and_sensors_banner$serverUrl$userId", false) }
	}

	override val isFontScaleEventSent: Boolean get() = appPreferences.getBoolean("key_font_scale_event_sent", false)

	override fun isNotificationEventsInHistoryShown(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_settings_show_notification_events_in_history$serverUrl$userId", false)
	}

	override fun setRootedDeviceEventSent() {
		appPreferences.edit { putBoolean("key_is_rooted_device_analytics_event_sent", true) }
	}

	override fun getRingtoneId(): Int = appPreferences.getInt("ringtone_id", 0)

	/**
	 * Reads the flag written by setShowHints, with default false.
	 */
	override val isDarkTheme: Boolean get() = appPreferences.getBoolean("key_never_show_rate_dialog", false)

	override fun setFontScaleEventSent(isSent: Boolean) {
		appPreferences.edit { putBoolean("key_font_scale_event_sent", isSent) }
	}

	/**
	 * Reads the value written by setSelectedUnitId, with default 0.
	 */
	override val timeZone: Long get() = appPreferences.getLong("key_rate_later_date", 0)

	override fun incrementDriverAssignmentCount(userId: Long, serverUrl: String) {
		appPreferences.edit {
			// Reads the stored count (0 when absent) and writes that count plus one, so the first
			// call stores 1.
			putInt("key_driver_assignment_count$serverUrl$userId", getDriverAssignmentCount(userId, serverUrl).inc())
		}
	}

	override fun isUnitCardConfigDefault(userId: Long, serverUrl: String): Boolean {
		// Stays true until saveUnitCardConfig writes an explicit flag.
		return appPreferences.getBoolean("key_is_unit_card_configuration_default$serverUrl$userId", true)
	}

	/**
	 * "fcm" is returned only when Google Play services report status 0. Any other result gives null.
	 */
	override fun getPushType(): String? {
		return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
			"fcm"
		} else null
	}

	override fun saveTrackCardConfig(userId: Long, serverUrl: String, trackCardConfiguration: TrackCardConfigurationData?) {
		appPreferences.edit {
			// A null config is written as the JSON text null. getTrackCardConfig passes that text
			// to Gson, which parses it back to null.
			putString("key_track_card_configuration$serverUrl$userId", gson.toJson(trackCardConfiguration))
		}
	}

	override fun getNotificationTab(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_notification_tab$serverUrl$userId", 0)
	}

	/**
	 * Default 0 when no mode has been saved through setDarkMode.
	 */
	override fun getDarkMode(): Int = appPreferences.getInt("key_settings_dark_mode", 0)

	override fun saveReportProperties(userId: Long, serverUrl: String, reportExecutionProperties: ReportExecutionPropertiesData) {
		appPreferences.edit {
			putString("key_report_execution_properties$serverUrl$userId", gson.toJson(reportExecutionProperties))
		}
	}

	/**
	 * This is two separate edits. "monitoring_tab" has no user or server suffix, so the last user
	 * to save sets isDebugMode for everyone.
	 */
	override fun saveMonitoringSettings(userId: Long, serverUrl: String, settings: MonitoringCardSettingsData) {
		appPreferences.edit { putBoolean("monitoring_tab", settings.unitsShown) }
		appPreferences.edit {
			putString("key_monitoring_card_settings$serverUrl$userId", gson.toJson(settings))
		}
	}

	/**
	 * Returns 0 until setFirstVideoClickTime has run for this account.
	 */
	override fun getFirstVideoClickTime(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_video2_first_click$serverUrl$userId", 0)
	}

	/**
	 * Default mode 2 applies until setBlockScreenMode stores a value.
	 */
	override fun getBlockScreenMode(): Int = appPreferences.getInt("block_screen_mode", 2)

	/**
	 * Merges the account's saved menu with the full order in AppConfig.navigationMenuSettings.
	 * When nothing is saved, the full list is saved and returned. Otherwise the saved order is
	 * kept: availability is refreshed from the config and newly available items are inserted. The
	 * list is written back only when something changed.
	 */
	override fun getNavigationMenuItems(userId: Long, serverUrl: String): List<NavigationMenuItemData> {
		val menuItemsString = appPreferences.getString("key_settings_menu_items$serverUrl$userId", "")
		// Parsed into a mutable list because items may be inserted into it later. A missing or
		// empty string gives an empty mutable list.
		val itemsList = if (menuItemsString.isNullOrEmpty().not()) {
			val listType = object : TypeToken<List<NavigationMenuItemData>>() {}.type
			Gson().fromJson<List<NavigationMenuItemData>>(menuItemsString, listType)
				.toMutableList()
		} else emptyList<NavigationMenuItemData>().toMutableList()

		val allItemsList = mutableListOf<NavigationMenuItemData>()

		try {
			// The config is an array of one-key objects. For example,
			// {"reports":{"hidden":true,"available":true}} at index 2 becomes id 2, position 2,
			// isVisible false and isAvailable true.
			val fullMenuOrder = JsonParser().parse(AppConfig.navigationMenuSettings).asJsonArray
			fullMenuOrder.forEachIndexed { index, jsonElement ->
				val itemKey = jsonElement.asJsonObject.keySet().firstOrNull()
				// Unknown or missing keys get id -1. The numbers here are the ids compared against
				// saved items below.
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
			// Adds an item with id 6 after the configured entries. It is built from fixed
			// positional values, not read from the config.
			allItemsList.add(NavigationMenuItemData(6, 8, true, false, true))
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// With no saved list, the config list becomes the account's list. If parsing also failed,
		// an empty list is saved, and the next call takes this path again.
		if (itemsList.isEmpty()) {
			saveNavigationMenuItems(userId, serverUrl, allItemsList)
			return allItemsList
		} else {
			// Saved items whose availability changed take the configured value
			val updatedCurrentItemsList = mutableListOf<NavigationMenuItemData>()
			// Finds the config item with the same id whose availability differs. Only isAvailable
			// is copied into the saved item, so its saved position and visibility stay as they
			// were.
			itemsList.forEach { savedItem ->
				val updatedItem = allItemsList
					.find { fullItem -> fullItem.id == savedItem.id && fullItem.isAvailable != savedItem.isAvailable }
				if (updatedItem != null) {
					savedItem.isAvailable = updatedItem.isAvailable
					// Adding the config item here marks the list as changed, which triggers the
					// save at the end.
					updatedCurrentItemsList.add(updatedItem)
				}
			}
			// Only available config items can be inserted into the saved list.
			val updatedFullItemsList = mutableListOf<NavigationMenuItemData>()
			allItemsList.forEach { fullItem ->
				if (fullItem.isAvailable) updatedFullItemsList.add(fullItem)
			}
			// Available items missing from the saved list are appended; tracks go right after the map
			updatedFullItemsList.forEach { fullItem ->
				if (itemsList.isEmpty() || itemsList.none { it.id == fullItem.id }) {
					updatedCurrentItemsList.add(fullItem)
					// Id 9 is the tracks entry in the mapping above, and id 1 is the map. For
					// example, saved ids [0,1,2] become [0,1,9,2]. If the map is last, tracks are
					// appended, which still puts them right after it.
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
					// Positions are renumbered 0 to n-1 after each insertion, so the stored
					// positions match the list order.
					itemsList.forEachIndexed { index, navigationMenuItemData ->
						navigationMenuItemData.position = index
					}
				}
			}
			// Saves only if availability changed or an item was added. Otherwise the stored JSON
			// is left as it is.
			if (updatedCurrentItemsList.isNotEmpty()) {
				saveNavigationMenuItems(userId, serverUrl, itemsList)
			}
			return itemsList
		}
	}

	override fun setTrackSettings(userId: Long, serverUrl: String, trackSettings: String) {
		// Stores the caller's string as given. getTrackSettings returns null if that string is
		// empty.
		appPreferences.edit { putString("key_track_settings$serverUrl$userId", trackSettings) }
	}

	override fun isVideoFeedbackEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_video2_feedback$serverUrl$userId", true)
	}

	override fun isNotificationSwitchEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_settings_notification_switch$serverUrl$userId", false)
	}

	override fun isDriverFeedbackEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_driver_feedback$serverUrl$userId", true)
	}

	override fun setInfoTooltipShown(userId: Long, serverUrl: String, isShown: Boolean) {
		appPreferences.edit { putBoolean("key_show_info_tooltip$serverUrl$userId", isShown) }
	}

	/**
	 * This key has the server URL but no user id, so all users of one server share it. isFlagSet
	 * reads it.
	 */
	override fun setFlag(serverUrl: String, isLogging: Boolean) {
		appPreferences.edit { putBoolean("is_local_expiration_logging$serverUrl", isLogging) }
	}

	override fun getLastTracksOnHistoryFeedbackTime(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_last_tracks_on_history_feedback_date$serverUrl$userId", 0)
	}

	/**
	 * This value is per server, not per user. getLong reads it with default 0.
	 */
	override fun setLong(serverUrl: String, date: Long) {
		appPreferences.edit { putLong("date_last_local_expiration_alert$serverUrl", date) }
	}

	override fun getTracksOnHistoryClickCount(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_tracks_on_history_click_count$serverUrl$userId", 0)
	}

	override fun getLastPostLoginTime(): Long = appPreferences.getLong("key_last_post_login_date", 0)

	override fun getAppVersionCode(): Long {
		// Reads this app's own version code from the package manager as a Long.
		return context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
	}

	override fun getNavigationAppUsageCounts(): Map<String, Int> {
		val savedNavigationAppUsageMap = appPreferences.getString("key_most_used_navigation_apps", "")
		// Returns an empty mutable map when setNavigationAppUsageCounts has never stored anything.
		return if (savedNavigationAppUsageMap.isNullOrEmpty().not()) {
			val tokenType = object : TypeToken<Map<String, Int>>() {}.type
			Gson().fromJson(savedNavigationAppUsageMap, tokenType)
		} else mutableMapOf()
	}

	override fun saveUnitCardConfig(userId: Long, serverUrl: String, unitCardConfiguration: UnitCardConfigurationData?, isDefaultConfiguration: Boolean) {
		// The config and its default flag are written in one edit so they change together.
		// isUnitCardConfigDefault reads the flag.
		appPreferences.edit {
			putString("key_unit_card_configuration$serverUrl$userId", gson.toJson(unitCardConfiguration))
			putBoolean("key_is_unit_card_configuration_default$serverUrl$userId", isDefaultConfiguration)
		}
	}

	override fun isFlagSet(serverUrl: String): Boolean {
		return appPreferences.getBoolean("is_local_expiration_logging$serverUrl", false)
	}

	override fun setNotificationTab(userId: Long, serverUrl: String, tab: Int) {
		appPreferences.edit { putInt("key_notification_tab$serverUrl$userId", tab) }
	}

	override val appName: String get() {
		// Looks up the app_name string by name at runtime. Without such a resource the identifier
		// is 0, and getString throws.
		val identifier = context.resources.getIdentifier("app_name", "string", context.packageName)
		return context.getString(identifier)
	}

	override fun isTracksOnHistoryFeedbackEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_tracks_on_history_feedback$serverUrl$userId", true)
	}

	override fun setNotificationSwitchEnabled(userId: Long, serverUrl: String, isEnabled: Boolean) {
		appPreferences.edit { putBoolean("key_settings_notification_switch$serverUrl$userId", isEnabled) }
	}

	override fun setDarkMode(darkMode: Int) {
		appPreferences.edit { putInt("key_settings_dark_mode", darkMode) }
	}

	/**
	 * Reads the value written by setAccountId, with default 0.
	 */
	override fun getTimeZoneOffset(): Long = appPreferences.getLong("date_of_last_account_expiration_alert", 0)

	override fun isVideoOnboardingEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_video2_onboarding$serverUrl$userId", true)
	}

	override fun clearCardState(userId: Long, serverUrl: String) {
		// Writes the flag hasCardValue reads. That flag defaults to true, so this call turns it
		// off.
		appPreferences.edit { putBoolean("key_show_promo_for_icons$serverUrl$userId", false) }
	}

	override val isRootedDeviceEventSent: Boolean get() = appPreferences.getBoolean("key_is_rooted_device_analytics_event_sent", false)

	override fun incrementTracksOnHistoryClickCount(userId: Long, serverUrl: String) {
		appPreferences.edit {
			putInt("key_tracks_on_history_click_count$serverUrl$userId", getTracksOnHistoryClickCount(userId, serverUrl).inc())
		}
	}

	override fun getDriverAssignmentCount(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_driver_assignment_count$serverUrl$userId", 0)
	}

	override fun disableVideoOnboarding(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_video2_onboarding$serverUrl$userId", false) }
	}

	override fun clearAll() {
		// Sets a single flag and removes no keys. After this call isSyncEnabled returns true.
		appPreferences.edit { putBoolean("key_policy_accepted", true) }
	}

	override fun disableVideoFeedback(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_video2_feedback$serverUrl$userId", false) }
	}

	override fun setLastVideoFeedbackTime(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_last_video2_feedback_date$serverUrl$userId", date) }
	}

	override fun setFirstTracksOnHistoryClickTime(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_tracks_on_history_first_click$serverUrl$userId", date) }
	}

	override fun setLastDriverFeedbackTime(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_last_driver_feedback_date$serverUrl$userId", date) }
	}

	override fun getCheckedNotificationName(userId: Long, serverUrl: String): String {
		return appPreferences.getString("key_checked_notification_name_for_filtering$serverUrl$userId", "").orEmpty()
	}

	/**
	 * The same check as getPushType applies. On a non-zero result the stored token is
	 * ignored and "" is returned.
	 */
	override val pushToken: String get() {
		return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
			appPreferences.getString("fcm_token", "").orEmpty()
		} else ""
	}

	override fun disableTracksOnHistoryOnboarding(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_track_on_history_onboarding$serverUrl$userId", false) }
	}

	override fun hasCardValue(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_promo_for_icons$serverUrl$userId", true)
	}

	/**
	 * Returns "unknown" when the package lookup fails or versionName is null.
	 */
	override val appVersionName: String get() {
		val packageInfo: PackageInfo
		try {
			packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
		} catch (e: PackageManager.NameNotFoundException) {
			return "unknown"
		}
		return packageInfo.versionName ?: "unknown"
	}

	override fun setNavigationAppUsageCounts(map: Map<String, Int>) {
		appPreferences.edit { putString("key_most_used_navigation_apps", Gson().toJson(map)) }
	}

	override fun getVideoClickCount(userId: Long, serverUrl: String): Int {
		return appPreferences.getInt("key_video2_click_count$serverUrl$userId", 0)
	}

	/**
	 * Delegates the root check to the Crashlytics utility and reads no stored value.
	 */
	override val isDeviceRooted: Boolean get() = CommonUtils.isRooted()

	override fun setBooleanFlag(userId: Long, serverUrl: String, isShown: Boolean) {
		// Writes the key isCardFavorite reads, which defaults to true.
		appPreferences.edit { putBoolean("key_show_icon_tooltip$serverUrl$userId", isShown) }
	}

	override fun incrementVideoClickCount(userId: Long, serverUrl: String) {
		appPreferences.edit {
			putInt("key_video2_click_count$serverUrl$userId", getVideoClickCount(userId, serverUrl).inc())
		}
	}

	override val isAnalyticsEnabled: Boolean get() {
		val packageName = context.packageName
		// Analytics is off for exactly these two package names and on for any other package.
		return packageName != "com.jalberix.wialon_client" && packageName != "com.jalberix.wialon_local_1504"
	}

	override fun isTracksOnHistoryOnboardingEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_track_on_history_onboarding$serverUrl$userId", true)
	}

	override fun getFirstTracksOnHistoryClickTime(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_tracks_on_history_first_click$serverUrl$userId", 0)
	}

	/**
	 * Reads the value written by setLastSelectedUnitId, with default 0.
	 */
	override val lastUpdateTime: Long get() = appPreferences.getLong("key_first_install_date", 0)

	override fun isSyncEnabled(): Boolean = appPreferences.getBoolean("key_policy_accepted", false)

	override fun getTrackSettings(userId: Long, serverUrl: String): String? {
		val trackSettings = appPreferences.getString("key_track_settings$serverUrl$userId", "")
		// A stored empty string is returned as null, the same as a missing key.
		return if (trackSettings.isNullOrEmpty().not()) trackSettings else null
	}

	override fun setShowHints(neverShow: Boolean) {
		appPreferences.edit { putBoolean("key_never_show_rate_dialog", neverShow) }
	}

	override fun setClusteringAlreadyChanged(isChanged: Boolean) {
		appPreferences.edit { putBoolean("key_settings_clustering_already_changed", isChanged) }
	}

	override fun getLastVideoFeedbackTime(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_last_video2_feedback_date$serverUrl$userId", 0)
	}

	override val isMetric: Boolean get() {
		// True only when app_first_start (written by setLocationEnabled) and show_intro are both
		// true or unset. If either is false, the result is false.
		val showIntro = settingsPreferences.getBoolean(showIntroKey, true)
		return appPreferences.getBoolean("app_first_start", true) && showIntro
	}

	override fun isIndicatorsAndSensorsBannerEnabled(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_indicators_and_sensors_banner$serverUrl$userId", true)
	}

	override fun setBlockScreenMode(mode: Int) {
		appPreferences.edit { putInt("block_screen_mode", mode) }
	}

	/**
	 * The Pair is split across two keys and written in one edit. getGridSize reads them back
	 * with defaults 0 and 1.
	 */
	override fun setGridSize(tab: Pair<Int, Int>) {
		appPreferences.edit {
			putInt("key_unit_info_tab", tab.first)
			putInt("key_unit_info_tab_state", tab.second)
		}
	}

	override fun clearNavigationSettings(userId: Long, serverUrl: String) {
		// Writes the flag isCardStarred reads, which defaults to true.
		appPreferences.edit { putBoolean("key_show_promo_for_customizable_unit_card$serverUrl$userId", false) }
	}

	override fun getUnitCardConfig(userId: Long, serverUrl: String): UnitCardConfigurationData? {
		val unitCardConfigurationString = appPreferences.getString("key_unit_card_configuration$serverUrl$userId", "")
		return if (unitCardConfigurationString.isNullOrEmpty().not()) {
			gson.fromJson(unitCardConfigurationString, UnitCardConfigurationData::class.java)
		} else null
	}

	/**
	 * The suppression covers the deprecated PackageInfo.versionCode. The getter returns this app's
	 * version code widened to Long. It is null when the package manager or the info is null, and
	 * Int.MIN_VALUE widened to Long when the package is not found.
	 */
	@Suppress("DEPRECATION")
	override val lastSelectedUnitId: Long? get() {
		return try {
			val packageInfo: PackageInfo? = context.packageManager?.getPackageInfo(context.packageName, 0)
			packageInfo?.versionCode?.toLong()
		} catch (e: PackageManager.NameNotFoundException) {
			Int.MIN_VALUE.toLong()
		}
	}

	override fun setLastPostLoginTime(date: Long) {
		appPreferences.edit { putLong("key_last_post_login_date", date) }
	}

	override fun getLastDriverFeedbackTime(userId: Long, serverUrl: String): Long {
		return appPreferences.getLong("key_last_driver_feedback_date$serverUrl$userId", 0)
	}

	override fun setLastSelectedUnitId(date: Long) {
		// Writes the key lastUpdateTime reads.
		appPreferences.edit { putLong("key_first_install_date", date) }
	}

	override fun saveNavigationMenuItems(userId: Long, serverUrl: String, items: List<NavigationMenuItemData>) {
		// Replaces the whole stored list. Both getNavigationMenuItems and getNavigationMenu read
		// this key.
		appPreferences.edit {
			val itemsString = Gson().toJson(items)
			putString("key_settings_menu_items$serverUrl$userId", itemsString)
		}
	}

	override fun setNotificationEventsInHistoryShown(userId: Long, serverUrl: String, isShown: Boolean) {
		appPreferences.edit { putBoolean("key_settings_show_notification_events_in_history$serverUrl$userId", isShown) }
	}

	override val androidVersion: String get() {
		// Builds the result from the SDK level and the release name, for example "34(14)".
		val version = Build.VERSION.SDK_INT
		val release = Build.VERSION.RELEASE
		return "$version($release)"
	}

	override fun setLastTracksOnHistoryFeedbackTime(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_last_tracks_on_history_feedback_date$serverUrl$userId", date) }
	}

	override fun getPackageName(): String = context.packageName

	override fun setPushToken(token: String) {
		appPreferences.edit { putString("fcm_token", token) }
	}

	override fun setCheckedNotificationName(userId: Long, serverUrl: String, checkedNotificationName: String) {
		appPreferences.edit { putString("key_checked_notification_name_for_filtering$serverUrl$userId", checkedNotificationName) }
	}

	override val unitIcons: List<UnitIconData> get() {
		// The asset is opened and parsed on every access, with no caching. Any read or parse
		// exception is printed, and the getter returns an empty list.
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

	override fun setFirstVideoClickTime(userId: Long, serverUrl: String, date: Long) {
		appPreferences.edit { putLong("key_video2_first_click$serverUrl$userId", date) }
	}

	override fun getInfoSectionItems(userId: Long, serverUrl: String): List<InfoSectionItemData> {
		// Must use exactly the same key string as saveInfoSectionItems, or saved items will not be
		// found.
		val infoSectionItemsString = appPreferences.getString("key_settings_ifo_section_items$serverUrl$userId", "")
		return if (infoSectionItemsString.isNullOrEmpty().not()) {
			val listType = object : TypeToken<List<InfoSectionItemData>>() {}.type
			Gson().fromJson(infoSectionItemsString, listType)
		} else emptyList()
	}

	override fun setAccountId(date: Long) {
		// Writes the key getTimeZoneOffset reads.
		appPreferences.edit { putLong("date_of_last_account_expiration_alert", date) }
	}

	override fun getLong(serverUrl: String): Long {
		return appPreferences.getLong("date_last_local_expiration_alert$serverUrl", 0)
	}

	override fun getTrackCardConfig(userId: Long, serverUrl: String): TrackCardConfigurationData? {
		val trackConfigString = appPreferences.getString("key_track_card_configuration$serverUrl$userId", "")
		return if (trackConfigString.isNullOrEmpty().not()) {
			gson.fromJson(trackConfigString, TrackCardConfigurationData::class.java)
		} else null
	}

	override fun setSelectedUnitId(date: Long) {
		// Writes the key the timeZone property reads.
		appPreferences.edit { putLong("key_rate_later_date", date) }
	}

	override fun getReportProperties(userId: Long, serverUrl: String): ReportExecutionPropertiesData? {
		val reportsPropertiesString = appPreferences.getString("key_report_execution_properties$serverUrl$userId", "")
		return if (reportsPropertiesString.isNullOrEmpty().not()) {
			gson.fromJson(reportsPropertiesString, ReportExecutionPropertiesData::class.java)
		} else null
	}

	override val uniqueId: String get() {
		// Uses its own preferences file, so this id is stored apart from the app_pref keys.
		val sharedPreferences = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE)
		var deviceId = sharedPreferences.getString("PREF_UNIQUE_ID", null)
		// An id is generated only when none is stored, so later calls return the same id.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString()
			val editor = sharedPreferences.edit()
			editor.putString("PREF_UNIQUE_ID", deviceId)
			// commit() writes synchronously, so the new id is stored before it is returned.
			editor.commit()
		}
		return deviceId
	}

	override fun disableTracksOnHistoryFeedback(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_tracks_on_history_feedback$serverUrl$userId", false) }
	}

	override fun getGridSize(): Pair<Int, Int> {
		// Returns (0, 1) when setGridSize has never been called.
		return Pair(appPreferences.getInt("key_unit_info_tab", 0), appPreferences.getInt("key_unit_info_tab_state", 1))
	}

	/**
	 * Returns the saved list exactly as stored, with no merge and no save, unlike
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

	override fun isCardFavorite(userId: Long, serverUrl: String): Boolean {
		return appPreferences.getBoolean("key_show_icon_tooltip$serverUrl$userId", true)
	}

	/**
	 * Reads the flag saveMonitoringSettings copies from unitsShown. It defaults to true.
	 */
	override fun isDebugMode(): Boolean = appPreferences.getBoolean("monitoring_tab", true)

	override fun saveInfoSectionItems(userId: Long, serverUrl: String, items: List<InfoSectionItemData>) {
		appPreferences.edit {
			val itemsString = Gson().toJson(items)
			putString("key_settings_ifo_section_items$serverUrl$userId", itemsString)
		}
	}

	override fun setLastLoginTime(date: Long) {
		// Writes the key serverTime reads.
		appPreferences.edit { putLong("key_last_update_date", date) }
	}

	override fun setLocationEnabled(isFirstStart: Boolean) {
		// Writes the first-start flag that isMetric combines with show_intro.
		appPreferences.edit { putBoolean("app_first_start", isFirstStart) }
	}

	override fun setNeverShowSurveyDialog(neverShow: Boolean) {
		appPreferences.edit { putBoolean("key_never_show_survey_dialog", neverShow) }
	}

	override fun isClusteringAlreadyChanged(): Boolean = appPreferences.getBoolean("key_settings_clustering_already_changed", false)

	override fun setLastSyncTime(version: Long) {
		// Writes the key defaultUnitId reads.
		appPreferences.edit { putLong("app_version", version) }
	}

	override fun disableDriverFeedback(userId: Long, serverUrl: String) {
		appPreferences.edit { putBoolean("key_show_driver_feedback$serverUrl$userId", false) }
	}

	override val appVersionToSkip: Int get() = appPreferences.getInt("key_app_version_to_skip", 0)

	/**
	 * The -1 default tells an unset value apart from a stored one. getRingtoneId defaults to 0, so
	 * it cannot tell the two apart.
	 */
	override fun isRingtoneIdUnset(): Boolean = appPreferences.getInt("ringtone_id", -1) == -1

	/**
	 * Keeps one counter per id. It returns the new value, so the first call returns 1. The read
	 * and the write are separate steps.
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
	 * Reading also increments: the key is the bare id, so id 42 uses key "42". The first call
	 * stores and returns 1.
	 */
	override fun getCardCount(id: Long): Int {
		val counter = appPreferences.getInt(id.toString(), 0)
		val newCounter = counter.inc()
		appPreferences.edit { putInt(id.toString(), newCounter) }
		return newCounter
	}

	override fun isCardStarred(userId: Long, serverUrl: String): Boolean {
		// Defaults to true until clearNavigationSettings writes false.
		return appPreferences.getBoolean("key_show_promo_for_customizable_unit_card$serverUrl$userId", true)
	}

	/**
	 * Returns Long.MIN_VALUE when unset. getLong returns a primitive, so the value is never null
	 * despite the nullable type.
	 */
	override val defaultUnitId: Long? get() = appPreferences.getLong("app_version", Long.MIN_VALUE)

	override fun getMonitoringSettings(userId: Long, serverUrl: String): MonitoringCardSettingsData? {
		// A missing or empty string returns null. Otherwise the JSON saved by
		// saveMonitoringSettings is parsed.
		val monitoringSettingsString = appPreferences.getString("key_monitoring_card_settings$serverUrl$userId", "")
		return if (monitoringSettingsString.isNullOrEmpty().not()) {
			gson.fromJson(monitoringSettingsString, MonitoringCardSettingsData::class.java)
		} else null
	}

	/**
	 * Names of the second preferences file and of the only key this class reads from it.
	 */
	companion object {
		private const val showIntroKey = "show_intro"
		private const val settingsPreferencesName = "settings_preferences"
	}

}
