/*
 * Drives a screen that edits and saves a unit card configuration. The StatelessAction loads the
 * stored configuration, or builds a default from user settings when there is none or loading
 * fails, then loads the sensor list. Three flows are shared: _uiState is what the UI sees,
 * cardState holds the configuration that gets saved, and sensors holds the loaded sensors in
 * display order. Each edit action changes _uiState first, and rebuildCardState then copies it into
 * cardState and saves it. Search only narrows the shown lists and leaves the selections alone.
 */
package unitcard.configuration

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.failure.Failure
import app.prefs.ViewState
import app.sensor.InfoField
import app.sensor.LabelMode
import app.unitcard2.GetPopupSensors
import app.unitcard2.GetUnitCardConfiguration
import app.unitcard2.SaveUnitCardConfiguration
import app.usecase2.GetUserSettings
import app.usecase2.LogAnalyticsEvent
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unitcard2.UnitCardConfiguration
import unitcard2.toDomain
import unitcard2.fromDomain

/**
 * Two analytics use cases are injected: analyticsPostEvent takes an AnalyticsEvent object, while
 * postAnalytics takes an event name with a string map.
 */
class UnitCardConfigurationViewModel(
    private val application: Application,
    private val loadUnitCardConfiguration: GetUnitCardConfiguration,
    private val loadSettings: GetUserSettings,
    private val loadSensorsForUnitCardConfiguration: GetPopupSensors,
    private val saveUnitCardConfiguration: SaveUnitCardConfiguration,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val postAnalytics: LogAnalyticsEvent,
) : AndroidViewModel(application) {

    /**
     * Starts as a default UiState; loadUnitCardConfiguration sets loading to true and the sensor
     * load sets it back to false.
     */
    private val _uiState = MutableStateFlow(UnitCardConfigurationUiState())
    val uiStateFlow: StateFlow<UnitCardConfigurationUiState> = _uiState.asStateFlow()

    /**
     * Holds the default configuration until a stored configuration or the settings-based default
     * replaces it.
     */
    private val cardState = MutableStateFlow(UnitCardConfiguration.createDefault())
    /**
     * Holds the loaded sensors with the selected ones first, and search filters this list;
     * rebuildCardState also checks it to tell loaded sensors from stored-only ones.
     */
    private val sensors = MutableStateFlow<List<UnitCardConfigurationDomain.Sensor>>(emptyList())

    /**
     * On failure it clears loading, and sets tooManyUnits only for Failure.TooManyUnits. On
     * success a loaded sensor counts as selected when its name matches a configured sensor.
     * Example: the config has Fuel and the loaded list is [Speed, Fuel, Temp], so selected is
     * {Fuel} and the shown list is [Fuel, Speed, Temp].
     */
    private fun loadSensors() {
        loadSensorsForUnitCardConfiguration.execute { result ->
            result.fold({
                if (it == Failure.TooManyUnits) {
                    _uiState.value = _uiState.value.copy(loading = false, tooManyUnits = true)
                } else {
                    _uiState.value = _uiState.value.copy(loading = false)
                }
            }, { loadedSensors ->
                val selectedSensors = loadedSensors.filter { sensor ->
                    cardState.value.sensors.any {
                        it.name == sensor.name
                    }
                }.toSet()
                // Both filters keep the loaded order within the selected group and within the
                // unselected group.
                sensors.value = loadedSensors.filter { it in selectedSensors } + loadedSensors.filter { it !in selectedSensors }
                // shownSensors is reset to the full list, whatever search text is currently
                // entered.
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    selectedSensors = selectedSensors,
                    shownSensors = sensors.value
                )
            })
        }
    }

    /**
     * collectLatest reprocesses each new emission. A failure or a null configuration falls back to
     * the settings-based default.
     */
    private fun loadUnitCardConfiguration() {
        _uiState.value = _uiState.value.copy(loading = true)
        viewModelScope.launch {
            loadUnitCardConfiguration.observe()
                .collectLatest {
                    it.fold(
                        {
                            loadSettings()
                        },
                        { configuration ->
                            if (configuration != null) {
                                // cardState must be set first, because updateHeader,
                                // updateSelectedSensors and the name matching in loadSensors all
                                // read it.
                                cardState.value = configuration.fromDomain()
                                updateHeader()
                                updateSelectedSensors()
                                loadSensors()
                            } else {
                                loadSettings()
                            }
                        }
                    )
                }
        }
    }

    private fun trackAnalytics(event: AnalyticsEvent) {
        // The result callback is empty, so the outcome of the post is ignored.
        analyticsPostEvent.withEvent(event).execute {}
    }

    private fun rebuildCardState() {
        // Example for sensors: stored [A, X], loaded [A, B] and selected {B}. X is kept because it
        // was not loaded, A is dropped because it is loaded but unselected, and the result is [B,
        // X]. Indicators are sorted by ordinal, so the saved order does not depend on the order
        // they were selected in.
        cardState.value = cardState.value.copy(
            title = _uiState.value.titleType,
            subtitle = _uiState.value.subtitleType,
            bottomRow = _uiState.value.bottomRowType,
            indicators = _uiState.value.selectedIndicatorTypes.toList().sortedBy { it.ordinal },
            // Keep configured sensors that are not in the loaded list and add the selected ones
            sensors = (cardState.value.sensors.filterNot { stored -> sensors.value.any { it.name == stored.name } } +
                _uiState.value.selectedSensors.toList())
                .sortedBy { it.name }
        )
        // Runs after every edit action, passing along whether the rebuilt configuration equals the
        // default.
        saveUnitCardConfiguration.save(cardState.value.toDomain(), isDefault(cardState.value))
    }

    private fun selectParameter(parameterType: InfoField) {
        // Builds a new set instead of changing the one held in the current state; adding a type
        // that is already selected leaves the contents unchanged.
        val newSet = _uiState.value.selectedIndicatorTypes.toMutableSet()
        newSet.add(parameterType)
        _uiState.value = _uiState.value.copy(
            selectedIndicatorTypes = newSet
        )
    }

    private fun deselectParameter(parameterType: InfoField) {
        // Removing a type that is not selected leaves the set unchanged.
        val newSet = _uiState.value.selectedIndicatorTypes.toMutableSet()
        newSet.remove(parameterType)
        _uiState.value = _uiState.value.copy(
            selectedIndicatorTypes = newSet
        )
    }

    private fun enableSensor(sensor: UnitCardConfigurationDomain.Sensor) {
        // Logs the sensor type, or an empty string when the type is null, with status "true".
        postAnalytics.withEvent(
            "sensor_config_update",
            mapOf(
                "sensor_type" to (sensor.type ?: ""),
                "status" to true.toString()
            )
        ).execute {}
        // The set uses Sensor equality, whereas loadSensors matched sensors by name.
        val newSet = _uiState.value.selectedSensors.toMutableSet()
        newSet.add(sensor)
        _uiState.value = _uiState.value.copy(
            selectedSensors = newSet
        )
    }

    private fun disableSensor(sensor: UnitCardConfigurationDomain.Sensor) {
        // Same event as enableSensor, but with status "false".
        postAnalytics.withEvent(
            "sensor_config_update",
            mapOf(
                "sensor_type" to (sensor.type ?: ""),
                "status" to false.toString()
            )
        ).execute {}
        val newSet = _uiState.value.selectedSensors.toMutableSet()
        newSet.remove(sensor)
        _uiState.value = _uiState.value.copy(
            selectedSensors = newSet
        )
    }

    private fun filterByQuery(query: String) {
        // searchText is stored before filtering. The shown lists are rebuilt from scratch, so
        // earlier queries do not narrow later ones.
        _uiState.value = _uiState.value.copy(searchText = query)

        // Matching is a case-insensitive substring test, so "FU" matches "Fuel"; an empty query
        // shows every item.
        val newParameters = if (query.isNotEmpty()) {
            buildParameterItems().filter {
                it.name.lowercase().contains(query.lowercase())
            }
        } else {
            buildParameterItems()
        }

        val newSensors = if (query.isNotEmpty()) {
            sensors.value.filter {
                it.name.lowercase().contains(query.lowercase())
            }
        } else {
            sensors.value
        }

        _uiState.value = _uiState.value.copy(shownIndicators = newParameters, shownSensors = newSensors)
    }

    private fun loadSettings() {
        // On failure cardState is kept as it is, which is the default at first, and the UI is
        // still refreshed and sensors loaded.
        loadSettings.execute {
            it.fold(
                {
                    updateHeader()
                    updateSelectedSensors()
                    loadSensors()
                },
                { settings: Settings ->
                    val mappedBottomRow = if (settings.isUseGeofencesInsteadAddress) LabelMode.GEO_FENCES
                    else LabelMode.ADDRESS

                    cardState.value = UnitCardConfiguration.createDefault().copy(bottomRow = mappedBottomRow)
                    updateHeader()
                    updateSelectedSensors()
                    loadSensors()
                }
            )
        }
    }

    private fun buildParameterItems(): List<UnitCardConfigurationUiState.Indicator> {
        // Lists every InfoField, but drops CHARGE_LEVEL unless ViewState.isSyncing is true, and
        // labels each one from its labelRes string.
        return InfoField.entries
            .filter { if (!ViewState.isSyncing) it != InfoField.CHARGE_LEVEL else true }.toList()
            .map { UnitCardConfigurationUiState.Indicator(it, application.getString(it.labelRes)) }
    }

    private fun updateHeader() {
        // Copies the title, subtitle and bottom row from cardState into the UI state.
        _uiState.value = _uiState.value.copy(
            titleType = cardState.value.title,
            subtitleType = cardState.value.subtitle,
            bottomRowType = cardState.value.bottomRow
        )
    }

    private fun updateSelectedSensors() {
        // Sets the selected indicators from cardState and resets the shown indicators to the full
        // list; sensors are not touched here.
        _uiState.value = _uiState.value.copy(
            selectedIndicatorTypes = cardState.value.indicators.toSet(),
            shownIndicators = buildParameterItems()
        )
    }

    // Title, subtitle and indicators match the default and no sensors are configured
    private fun isDefault(configuration: UnitCardConfiguration): Boolean {
        // bottomRow is not compared, and indicators are compared as sets, so their order does not
        // matter.
        val default = UnitCardConfiguration.createDefault()
        return configuration.title == default.title &&
            configuration.subtitle == default.subtitle &&
            configuration.indicators.toSet() == default.indicators.toSet() &&
            configuration.sensors.isEmpty()
    }

    fun onUiEvent(uiEvent: UnitCardAction) {
        // Section selection and search change only the UI state and are never saved. For the edit
        // actions the UI state must change before rebuildCardState, because rebuildCardState reads
        // its values from there.
        when (uiEvent) {
            is UnitCardAction.SelectUnitCardSection -> _uiState.value =
                _uiState.value.copy(selectedUnitCardSection = uiEvent.unitCardSection)

            // Each call launches another collection in viewModelScope.
            UnitCardAction.StatelessAction -> loadUnitCardConfiguration()
            is UnitCardAction.SelectTitleType -> {
                _uiState.value = _uiState.value.copy(titleType = uiEvent.titleType)
                rebuildCardState()
            }

            is UnitCardAction.SelectSubtitleType -> {
                _uiState.value = _uiState.value.copy(subtitleType = uiEvent.subtitleType)
                rebuildCardState()
            }

            is UnitCardAction.SelectBottomRowType -> {
                _uiState.value = _uiState.value.copy(bottomRowType = uiEvent.bottomRowType)
                rebuildCardState()
            }

            is UnitCardAction.SelectIndicator -> {
                selectParameter(uiEvent.indicatorType)
                rebuildCardState()
            }

            is UnitCardAction.UnselectIndicator -> {
                deselectParameter(uiEvent.indicatorType)
                rebuildCardState()
            }

            is UnitCardAction.SelectSensor -> {
                enableSensor(uiEvent.sensor)
                rebuildCardState()
            }

            is UnitCardAction.UnselectSensor -> {
                disableSensor(uiEvent.sensor)
                rebuildCardState()
            }

            is UnitCardAction.EnterSearchText -> filterByQuery(uiEvent.searchText)
            is UnitCardAction.PostAnalytics -> trackAnalytics(uiEvent.event)
        }
    }
}
