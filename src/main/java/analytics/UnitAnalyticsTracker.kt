/*
 * Implements AnalyticsTracker by forwarding to an AnalyticsApi and, at session start, deriving
 * user properties from stored session and local settings. startSession is the main path: it sets
 * the user id, then runs the private send helpers. Each helper reads AppSettings or
 * AppSettingsLocal for the logged-in user and AppConfig.baseUrl, turns counts or enum states into
 * bucketed strings, and passes them to setProperty. It then reports the time since the last stored
 * login and stores the current time for the next session to compare against. The only mutable
 * state is currentScreen, which setUserProperty uses to pair deactivation of the previous screen
 * with activation of the new one.
 */
package analytics

import android.content.Context
import app.gateway.AnalyticsTracker
import app.monitoring.AppSettings
import app.prefs.ViewState
import app.settings3.AppSettingsLocal
import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.data.model.UnitCardConfigurationData
import com.jalberix.wialon.data.model.UnitCardFieldType
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import ui.AppConfig
import app.util3.ScreenSize

class UnitAnalyticsTracker constructor(
    private val analyticsApi: AnalyticsApi,
    private val sessionLocal: AppSettings,
    private val appSettingsLocal: AppSettingsLocal,
    private val context: Context
) : AnalyticsTracker {

    /**
     * Last screen reported as active; null until the first setUserProperty call, and nothing in
     * this class resets it.
     */
    private var currentScreen: String? = null

    /**
     * An item gives "unavailable" when it is not available, or when it fails the ViewState check
     * tied to its id; ids without a listed check always pass it. Otherwise isVisible picks
     * "displayed" or "hidden".
     */
    private fun getMenuItemState(
        item: NavigationMenuItemData
    ): String = when {
            !item.isAvailable -> "unavailable"
            !when (item.id) {
                2 -> ViewState.isFollowing
                3 -> ViewState.canShowAll
                4 -> ViewState.isCacheValid
                5 -> ViewState.isReadyAndDataComplete
                8 -> ViewState.isMapAndGpsReady || ViewState.isMapReadyWithTrackLayer
                else -> true
            } -> "unavailable"
            item.isVisible -> "displayed"
            else -> "hidden"
        }

    /**
     * Maps a menu item id to the user property that stores its tab position; ids not listed map to
     * an empty string.
     */
    private fun getTabPositionKey(id: Int): String = when (id) {
        0 -> "tab_monitoring_position"
        2 -> "tab_reports_position"
        3 -> "tab_notific_position"
        4 -> "tab_geofences_position"
        8 -> "tab_video_position"
        9 -> "tab_tracks_position"
        6 -> "tab_settings_position"
        else -> ""
    }

    /**
     * Orders menu items by ascending position and is used to rank the displayed tabs.
     */
    class PositionComparator<T> : Comparator<NavigationMenuItemData> {
        override fun compare(o1: NavigationMenuItemData, o2: NavigationMenuItemData): Int =
            compareValues(o1.position, o2.position)
    }

    // Tab Position event: 
    private fun sendNavigationMenuCounts() {
        // Reads the menu for the logged-in user and base URL; each remaining item gets exactly one
        // of the three values from getMenuItemState, which the filters below recompute per group.
        val items = appSettingsLocal
            .getNavigationMenuItems(
                sessionLocal.getLoggedInUserId(),
                AppConfig.baseUrl
            )
            .filter {
                // Items 1, 5 and 7 are left out of tab position reporting
                it.id != 1 && it.id != 5 && it.id != 7
            }

        items.filter { getMenuItemState(it) == "unavailable" }
            .forEach {
                // Unavailable tabs are reported as -1 and hidden ones as 0, so ranks of displayed
                // tabs start at 1.
                analyticsApi.setProperty(getTabPositionKey(it.id), "-1")
            }

        items.filter { getMenuItemState(it) == "hidden" }
            .forEach {
                analyticsApi.setProperty(getTabPositionKey(it.id), "0")
            }

        // Displayed tabs report their rank, not their stored position. For stored positions 5, 2
        // and 9, the item at 2 reports 1, the one at 5 reports 2 and the one at 9 reports 3.
        items.filter { getMenuItemState(it) == "displayed" }
            .sortedWith(PositionComparator<Any?>())
            .forEachIndexed { index, menuItem ->
                analyticsApi.setProperty(getTabPositionKey(menuItem.id), (index + 1).toString())
            }
    }

    // Creation Driver List event
    private fun sendDriverListCount() {
        // Nothing is sent when the driver collection is null, and an empty one reports "0"; for
        // example, 7 drivers fall in "6-10".
        sessionLocal.drivers?.apply {
            analyticsApi.setProperty("driver_list_count", when (size) {
                0 -> "0"
                1 -> "1"
                in 2..5 -> "2-5"
                in 6..10 -> "6-10"
                in 11..20 -> "11-20"
                in 21..50 -> "21-50"
                in 51..100 -> "51-100"
                in 101..500 -> "101-500"
                in 501..1000 -> "501-1000"
                in 1001..Int.MAX_VALUE -> "1001-..."
                else -> "-1"
            })
        }
    }

    // Unit Card Customization Event
    private fun sendDriverNameDisplay(card: UnitCardConfigurationData?) {
        // A null card sends no driver_name_display property at all.
        if (card == null) return
        when {
            // Title is checked before subtitle, so a card showing driver names in both places
            // reports "header".
            UnitCardFieldType.Companion.valueOf(card.title) == UnitCardFieldType.DRIVER_NAMES ->
                analyticsApi.setProperty("driver_name_display", "header")
            UnitCardFieldType.Companion.valueOf(card.subtitle) == UnitCardFieldType.DRIVER_NAMES ->
                analyticsApi.setProperty("driver_name_display", "sub-header")
            else -> analyticsApi.setProperty("driver_name_display", "none")
        }
    }

    private fun sendMonitoringCardState() {
        // Null settings set neither property; otherwise the stored state string is parsed to an
        // enum whose three values map to bottom, center and top.
        with(appSettingsLocal.getMonitoringSettings(
            sessionLocal.getLoggedInUserId(),
            AppConfig.baseUrl
        )) {
            if (this != null) {
                when (MonitoringCardSettingsDomain.State.valueOf(state)) {
                    MonitoringCardSettingsDomain.State.COLLAPSED ->
                        analyticsApi.setProperty("unit_list_sheet_position", "bottom")
                    MonitoringCardSettingsDomain.State.HALF_EXPANDED ->
                        analyticsApi.setProperty("unit_list_sheet_position", "center")
                    MonitoringCardSettingsDomain.State.EXPANDED ->
                        analyticsApi.setProperty("unit_list_sheet_position", "top")
                }

                // unitsShown true sends "units"; false sends the other tab label.
                analyticsApi.setProperty("monitoring_tab", when (unitsShown) {
                    true -> "units"
                    else -> "zennobex"
                })
            }
        }
    }

    // Unit List Update Mode Event
    private fun sendUnitListUpdateMode() {

        val mode = sessionLocal.getMonitoringMode().mode
        // Only modes 0, 1 and 2 have labels; any other mode yields null and no setProperty call is
        // made.
        val modeValue: String? = when {
            mode == 0 -> "show_all"
            mode == 1 -> "sync"
            mode == 2 -> "manual"
            else -> null
        }

        modeValue?.let {
            analyticsApi.setProperty("unitlist_update_mode", it)
        }
    }

    private fun sendUnitCounts() {

        val settings = appSettingsLocal
            .getMonitoringSettings(sessionLocal.getLoggedInUserId(), AppConfig.baseUrl)
        // Missing monitoring settings are treated as the units list, so unit_list_count is sent
        // rather than unit_group_count.
        val isUnitsList = settings?.unitsShown ?: true

        if (isUnitsList) {
            analyticsApi.setProperty(
                "unit_list_count",
                when (sessionLocal.getUnitIds(sessionLocal.isBeta, appSettingsLocal.isDebugMode()).size) {
                    0 -> "0"
                    1 -> "1"
                    in 2..5 -> "2-5"
                    in 6..10 -> "6-10"
                    in 11..20 -> "11-20"
                    in 21..50 -> "21-50"
                    in 51..100 -> "51-100"
                    in 101..500 -> "101-500"
                    in 501..1000 -> "501-1000"
                    in 1001..Int.MAX_VALUE -> "1001-..."
                    else -> "-1"
                }
            )
        } else {
            analyticsApi.setProperty(
                "unit_group_count",
                when (sessionLocal.getUnitIdsFiltered(sessionLocal.isBeta).size) {
                    0 -> "0"
                    1 -> "1"
                    in 2..5 -> "2-5"
                    in 6..10 -> "6-10"
                    in 11..20 -> "11-20"
                    in 21..Int.MAX_VALUE -> "21-..."
                    else -> "-1"
                }
            )
        }
    }

    override fun flushEvents() {
        analyticsApi.init(context)
    }

    /**
     * Forwarded unchanged to the backend, as logEventWithParams and trackEvent are.
     */
    override fun setProperty(propertyName: String, value: String) {
        analyticsApi.setProperty(propertyName, value)
    }

    override fun logEventWithParams(event: String, value: Map<String, Any>?) {
        analyticsApi.logEvent(event, value)
    }

    override fun startSession() {

        analyticsApi.setUserId(sessionLocal.getTimeZone())

        // All steps in this block share one catch. An exception in any step skips the steps after
        // it, but the visit-days property and the last-login timestamp below are still handled.
        try {

            analyticsApi.setProperty("userid", sessionLocal.getLoggedInUserId().toString())
            // Creation Driver List event
            sendDriverListCount()

            // Creation Unit Group/Unit List event
            sendUnitCounts()

            // Unit List Update Mode Event
            sendUnitListUpdateMode()

            // Unit List Sheet Position Event and monitoring_tab = "units" / "zennobex"
            sendMonitoringCardState()

            //Tab Position event:
            sendNavigationMenuCounts()

            // Flush runs after the navigation tab properties; the properties set after it in this
            // block are not followed by another flush in this method.
            analyticsApi.flush()


            //Unit Details Display Event
            appSettingsLocal.getGridSize().apply {
                // getGridSize yields a pair: a first value of 0 selects "info" and any other value
                // "history". A second value of 0 gives bottom, 1 gives center and every other
                // value gives top.
                analyticsApi.setProperty(
                        "selected_unit_tab",
                        if (first == 0) "info" else "history")
                analyticsApi.setProperty("unit_details_position", second.let {
                    when (it) {
                        0 -> "bottom"
                        1 -> "center"
                        else -> "top"
                    }
                })
            }

            // isUnitCardConfigDefault returning true reports "default". A null config or sensor list
            // reports 0 sensors.
            appSettingsLocal.getUnitCardConfig(
                sessionLocal.getLoggedInUserId(),
                AppConfig.baseUrl
            ).apply {
                // Unit Card Customization Event
                analyticsApi.setProperty(
                    "unit_card_customized",
                    if (appSettingsLocal.isUnitCardConfigDefault(sessionLocal.getLoggedInUserId(),
                            AppConfig.baseUrl)
                    )
                        "default"
                    else
                        "customized"
                )

                analyticsApi.setProperty(
                    "card_sensors_count",
                    (this?.sensors?.size ?: 0).toString()
                )

                // Receives the same config, possibly null, in which case sendDriverNameDisplay
                // returns without setting anything.
                sendDriverNameDisplay(this)
            }

            // User Resolution Event:
            analyticsApi.setProperty("user_resolution", ScreenSize.getScreenSizeDp(context))

            //Track Layer Change Event:
            analyticsApi.setProperty(
                "map_source",
                when (sessionLocal.getUnitCount()) {
                    // "jalberix" is the default value
                    1 -> "google_default"
                    2 -> "google_satelite"
                    3 -> "google_terrain"
                    4 -> "google_hybrid"
                    12 -> "osm"
                    13 -> "yandex"
                    else -> "jalberix"
                }
            )

        } catch (e: Exception) {
            // Errors are only printed, and startSession continues to the visit-days step.
            e.printStackTrace()
        }

        //User Visit Days Event
        val time = System.currentTimeMillis()

        val lastVisit = appSettingsLocal.getLastPostLoginTime()
        // A stored time of 0 skips the user_visits property for this session.
        if(lastVisit != 0L) {
            // Elapsed hours come from integer division, so 24 h 59 min counts as 24 and reports
            // "everyday", while 30 hours reports "1_3_days". A last visit later than now gives a
            // negative value and "-1".
            analyticsApi.setProperty(
                "user_visits",
                when ((time - lastVisit) / 1000 / 60 / 60) {
                    in 0..24 -> "everyday"
                    in 25..72 -> "1_3_days"
                    in 73..Int.MAX_VALUE -> "3_plus_days"
                    else -> "-1"
                }
            )
        }

        // Stored after the comparison above, and even when the try block failed, so the next
        // session measures from this start.
        appSettingsLocal.setLastPostLoginTime(time)
    }

    /**
     * Repeating the current screen does nothing. A different screen first deactivates the stored
     * one, then activates the new one and stores it.
     */
    override fun setUserProperty(screenName: String) {
        val _currentScreen = currentScreen
        if (_currentScreen == null) {
            // First screen of a session
            analyticsApi.setScreenActive(screenName, true)
            this.currentScreen = screenName
            return
        }
        if (_currentScreen != screenName) {
            // screen transition
            analyticsApi.setScreenActive(currentScreen!!, isActive = false)
            analyticsApi.setScreenActive(screenName, isActive = true)
            this.currentScreen = screenName
        }
    }

    /**
     * Forwards the event name with its optional parameter and value to postEvent.
     */
    override fun trackEvent(event: AnalyticsEvent) {
        analyticsApi.postEvent(event.event, event.parameter, event.value)
    }

    companion object
}
