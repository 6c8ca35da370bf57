/*
 * Holds the UI state for a unit card: its configuration, an address string per unit and a geofence
 * list per unit, each exposed as a read-only StateFlow. loadUnitCardConfiguration observes the
 * stored configuration. When nothing is stored or loading fails, it sets the bottom row from user
 * settings and saves the result. loadAddresses and loadGeoFences each launch a coroutine in
 * viewModelScope that writes its result into a map keyed by unit id, so entries for other units
 * stay in place. Failures from those lookups are dropped and leave earlier state unchanged.
 */
package app.unitcard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.gateway.AppSession
import app.sensor.LabelMode
import app.model.Position2
import app.unitcard2.GetUnitCardConfiguration
import app.unitcard2.SaveUnitCardConfiguration
import app.failure.Failure
import app.usecase2.GetAddresses
import app.usecase2.GetGeoFences
import app.usecase2.GetUserSettings
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Position
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unitcard2.UnitCardConfiguration
import unitcard2.fromDomain
import unitcard2.toDomain

class UnitCardViewModel(
    private val loadUnitCardConfiguration: GetUnitCardConfiguration,
    private val saveUnitCardConfiguration: SaveUnitCardConfiguration,
    private val loadSettings: GetUserSettings,
    private val getAddresses: GetAddresses,
    private val getGeoFences: GetGeoFences,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val sessionRepository: AppSession,
    ) : ViewModel() {

    /**
     * Holds the default configuration until a stored or settings-derived one replaces it.
     */
    private val _unitCardState = MutableStateFlow(UnitCardConfiguration.createDefault())
    private val unitCardState: StateFlow<UnitCardConfiguration> = _unitCardState.asStateFlow()
    private val _addressesState = MutableStateFlow(AddressesState())
    private val addressesState: StateFlow<AddressesState> = _addressesState.asStateFlow()
    private val _geoFencesState = MutableStateFlow(GeoFencesState())
    private val geoFencesState: StateFlow<GeoFencesState> = _geoFencesState.asStateFlow()

    /**
     * Picks GEO_FENCES when isUseGeofencesInsteadAddress is set and ADDRESS otherwise, then saves
     * the whole updated configuration.
     */
    private fun loadAndApplySettings() {
        loadSettings.execute { resource ->
            resource.fold(::handleSettingsResult) { settings ->
                _unitCardState.value = _unitCardState.value.copy(
                    bottomRow = if (settings.isUseGeofencesInsteadAddress) LabelMode.GEO_FENCES else LabelMode.ADDRESS
                )
                saveUnitCardConfiguration.save(_unitCardState.value.toDomain(), true)
                settings
            }
        }
    }

    /**
     * Hands the failure back unchanged; the state is left as it was.
     */
    private fun handleSettingsResult(failure: Failure) = failure

    /**
     * Does nothing when unitMarker is null; each call starts a separate collection that runs as
     * long as viewModelScope does.
     */
    fun loadAddresses(unitId : Long, unitMarker: Position2?, distanceMeasureForAddressString: String) {
        unitMarker ?: return
        viewModelScope.launch {
            // Only latitude and longitude are carried over; the other Position fields are zeros.
            // Address names are joined with ", ", so "Main St" and "Depot" become "Main St,
            // Depot".
            getAddresses(unitMarker.let { Position(it.lat, it.lng, 0.0, 0, 0, 0, 0L, 0L) }, distanceMeasureForAddressString=distanceMeasureForAddressString).collectLatest { result ->
                result.fold(::ignoreFailure) { addresses ->
                    val current = _addressesState.value
                    // Builds a fresh map rather than mutating the current one, so the earlier
                    // state is untouched and StateFlow's equality check sees a new value; an
                    // existing entry for unitId is overwritten.
                    val updated = current.addresses.toMutableMap().apply {
                        put(unitId, addresses.joinToString(", ") { it.name })
                    }
                    _addressesState.value = current.copy(addresses = updated)
                    addresses
                }
            }
        }
    }

    fun getAddressesState(): StateFlow<AddressesState> = addressesState

    fun loadGeoFences(unitId : Long, unitMarker: Position2?) {
        unitMarker ?: return
        viewModelScope.launch {
            getGeoFences(unitMarker.let { Position(it.lat, it.lng, 0.0, 0, 0, 0, 0L, 0L) }).collectLatest { result ->
                result.fold(::ignoreFailure) { fences ->
                    val current = _geoFencesState.value
                    // Same copy-then-put pattern as for addresses, storing the fence list as
                    // returned.
                    val updated = current.geoFences.toMutableMap().apply {
                        put(unitId, fences)
                    }
                    _geoFencesState.value = current.copy(geoFences = updated)
                    fences
                }
            }
        }
    }

    fun getGeoFencesState(): StateFlow<GeoFencesState> = geoFencesState

    fun getUnitCardState(): StateFlow<UnitCardConfiguration> = unitCardState

    fun loadUnitCardConfiguration() {
        viewModelScope.launch {
            // collectLatest cancels handling of an earlier emission when a newer one arrives.
            loadUnitCardConfiguration.observe().collectLatest { result ->
                result.fold(::handleLoadFailure) { domain ->
                    if (domain != null) {
                        _unitCardState.value = domain.fromDomain()
                    } else {
                        // A null result means no configuration is stored, so the bottom row falls
                        // back to user settings.
                        loadAndApplySettings()
                    }
                }
            }
        }
    }

    fun postAnalyticsEvent(event: AnalyticsEvent) {
        analyticsPostEvent.postEvent(event)
    }

    private fun ignoreFailure(failure: Failure) { /* NO-OP */ }

    /**
     * A load failure takes the same settings fallback as a missing configuration.
     */
    private fun handleLoadFailure(failure: Failure) {
        loadAndApplySettings()
    }
}
