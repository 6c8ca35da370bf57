/*
 * Keeps the map display toggles in one Int bitmask, saves them through MapLayerTask and reports
 * changes to analytics. loadInitialData starts two requests. The unit count sets unitCountOk. The
 * user settings are published on settingsState and their seven booleans are folded into the mask.
 * Each of the seven toggle setters rewrites one flag, saves the whole mask and, only when
 * showMessage is true, posts an on or off event. Layer checks read the map type and resources from
 * the held Context.
 */
package app.mapsettings

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Settings
import app.failure.Failure
import app.gateway.AppSession
import app.usecase2.GetItems
import app.usecase2.GetUserSettings
import app.usecase2.MapLayerTask
import app.usecase2.PostAnalyticsEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.map.TileUrlProvider as LayerUtils
import app.map.MapTypeSettings
import layers.MapLayerType
import ui.MapSettingBits
import ui.MapSettingFlag
import app.usecase.Either

class MapSettingsViewModel(
    private var context: Context,
    private val loadSettings: GetUserSettings,
    private val saveSettings: MapLayerTask,
    private var analyticsPostEvent: PostAnalyticsEvent,
    private var getMonitoringUnitsCount: GetItems,
    private val sessionRepository: AppSession
) : BaseMapSettingsViewModel() {

    /**
     * Stays null until onSettingsLoaded publishes a result, and stays null after a failed load.
     */
    private val mutableSettings = MutableStateFlow<Settings?>(null)
    override val settingsState: StateFlow<Settings?> = mutableSettings.asStateFlow()

    /**
     * Starts true, so the unit count counts as within the limit until a count arrives; a failed
     * count leaves it unchanged.
     */
    private val unitCountOk = MutableStateFlow(true)
    override val unitCountOkState: StateFlow<Boolean> = unitCountOk.asStateFlow()

    /**
     * Set to true by onSettingsError.
     */
    private val settingsLoaded = MutableStateFlow(false)
    private val settingsLoadedState: StateFlow<Boolean> = settingsLoaded.asStateFlow()

    /**
     * One bitmask holds all seven toggles. Each setter changes one flag and saves the whole value,
     * so the other flags are saved with whatever they currently hold.
     */
    private var settingsFlags: Int = MapSettingBits.defaults()

    /**
     * Recomputed from the context's resources on every read rather than cached.
     */
    override val iconOptions: List<Int>
        get() = LayerUtils.getAvailableLayers(context.resources)

    /**
     * Starts both requests. Results arrive through onUnitsCountResult and onSettingsResult
     * respectively.
     */
    override fun loadInitialData() {
        getMonitoringUnitsCount.execute(::onUnitsCountResult)
        loadSettings.execute(::onSettingsResult)
    }

    override fun refreshSettings() {
        saveSettings.configure().execute()
    }

    /**
     * Same pattern as the other toggles: update the bit, save the full mask as mapVideoQuality,
     * then log. For example, setTrafficEnabled(true, false) saves the mask but posts no event.
     */
    override fun setTrafficEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.TRAFFIC, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "traffic_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "traffic_off")
            ).execute(::onTrafficEventSent)
        }
    }

    override fun setUnitIconEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.UNIT_ICON, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "unit-icons_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "unit-icons_off")
            ).execute(::onUnitIconEventSent)
        }
    }

    override fun setUnitNameEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.UNIT_NAME, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "unit-names_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "unit-names_off")
            ).execute(::onUnitNameEventSent)
        }
    }

    /**
     * If enabled, showMessage and the session's log flag are all true, two events are posted:
     * set_driver_names first, then driver-names_on. The session flag is cleared first, so later
     * calls post only the second event.
     */
    override fun setDriverNamesEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.DRIVER_NAME, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        // Whatever showMessage is, enabling driver names while that is still to be logged clears the flag
        // and posts set_driver_names.
        if (sessionRepository.isLogEnablingOfDriverNamesOnMap()) {
            if (enabled) {
                sessionRepository.setLogEnablingOfDriverNamesOnMap(false)
                analyticsPostEvent.withEvent(AnalyticsEvent("set_driver_names"))
                    .execute(::onDriverNamesResetEventSent)
            }
        }

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "driver-names_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "driver-names_off")
            ).execute(::onDriverNamesEventSent)
        }
    }

    override fun setClusteringEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.GROUP_UNITS, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "icon-grouping_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "icon-grouping_off")
            ).execute(::onGroupUnitsEventSent)
        }
    }

    override fun setGeofencesEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.GEO_FENCES, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "geofences_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "geofences_off")
            ).execute(::onGeoFencesEventSent)
        }
    }

    override fun setTraceEnabled(enabled: Boolean, showMessage: Boolean) {
        settingsFlags = MapSettingBits.setFlag(settingsFlags, MapSettingFlag.UNIT_TRACE, enabled)
        saveSettings.configure(mapVideoQuality = settingsFlags).execute()

        if (showMessage) {
            analyticsPostEvent.withEvent(
                if (enabled) AnalyticsEvent("map_adjustment", "settings_type", "unit-trace_on")
                else AnalyticsEvent("map_adjustment", "settings_type", "unit-trace_off")
            ).execute(::onTraceEventSent)
        }
    }

    /**
     * Leaves settingsFlags untouched; the option id goes out as mapGoogleLayer and enabled as
     * isPersonal.
     */
    override fun setOptionEnabled(option: Int, enabled: Boolean) {
        saveSettings.configure(mapGoogleLayer = option, isPersonal = enabled).execute()
    }

    /**
     * The YANDEX id is accepted without checking the map type. Any other id passes only if
     * MapLayerType.isValid accepts it and the stored map type is MAP_GOOGLE.
     */
    override fun isMapSupported(layer: Int): Boolean {
        return if (layer == MapLayerType.YANDEX.id) {
            true
        } else {
            MapLayerType.isValid(layer) &&
                MapTypeSettings.getMapType(context) == MapTypeSettings.Companion.MapType.MAP_GOOGLE
        }
    }

    /**
     * A null layer is passed straight through to TileUrlProvider.resolveLayer.
     */
    override fun resolveIconTitle(layer: Int?): Int {
        return LayerUtils.resolveLayer(layer, context)
    }

    /**
     * Failures go to onUnitsCountError, which does nothing, so unitCountOk keeps its last value.
     */
    private fun onUnitsCountResult(result: Either<Failure, Long>) {
        result.fold(::onUnitsCountError) { checkUnitLimit(it) }
    }

    private fun onUnitsCountError(it: Failure) {
    }

    // Marks whether the monitored unit count stays within the supported limit.
    private fun checkUnitLimit(it: Long) {
        viewModelScope.launch {
            // The limit is inclusive: 100 units gives true, 101 gives false.
            unitCountOk.value = it <= UNIT_COUNT_LIMIT
        }
    }

    /**
     * These callbacks ignore the result, so an analytics outcome never changes view-model state.
     */
    private fun onTrafficEventSent(it: Either<*, *>) {}
    private fun onUnitIconEventSent(it: Either<*, *>) {}
    private fun onUnitNameEventSent(it: Either<*, *>) {}
    private fun onDriverNamesResetEventSent(it: Either<*, *>) {}
    private fun onDriverNamesEventSent(it: Either<*, *>) {}
    private fun onGroupUnitsEventSent(it: Either<*, *>) {}
    private fun onGeoFencesEventSent(it: Either<*, *>) {}
    private fun onTraceEventSent(it: Either<*, *>) {}

    private fun onSettingsResult(either: Either<Failure, Settings>) {
        either
            .fold(::onSettingsError, ::onSettingsLoaded)
    }

    /**
     * Publishes the settings first, then feeds each of the seven loaded booleans into
     * MapSettingBits.setFlag in turn. The result replaces settingsFlags, so later setter calls
     * build on the loaded state.
     */
    private fun onSettingsLoaded(settings: Settings) {
        viewModelScope.launch {
            mutableSettings.value = settings
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.TRAFFIC,
                settings.isUseGoogleTraffic
            )
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.UNIT_ICON,
                settings.isUseIcon
            )
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.UNIT_NAME,
                settings.isUseUnitName
            )
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.DRIVER_NAME,
                settings.isUseDriverName
            )
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.GROUP_UNITS,
                settings.isClustering
            )
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.GEO_FENCES,
                settings.isShowGeofences
            )
            settingsFlags = MapSettingBits.setFlag(
                settingsFlags,
                MapSettingFlag.UNIT_TRACE,
                settings.isUseTrace
            )
        }
    }

    /**
     * On failure, settingsState stays null and settingsFlags keeps its current bits; only
     * settingsLoaded changes.
     */
    private fun onSettingsError(it: Failure) {
        viewModelScope.launch {
             settingsLoaded.value = true
        }
    }

    companion object {
        /**
         * Upper bound on monitored units, used inclusively by checkUnitLimit.
         */
        private const val UNIT_COUNT_LIMIT = 100L
    }
}
