/*
 * Keeps the state of a screen where drivers are assigned to or removed from one target unit, and
 * sends the resulting changes. `handleUiEvent` passes each screen event to a private handler.
 * `initUiState` loads drivers, units and edit permissions and stores a baseline copy in `drivers`.
 * Each toggle updates the shown list and rebuilds `driverAssignment` as the difference from that
 * baseline. Applying sends only that difference, and `processing` stays on until a
 * `DRIVERS_UPDATE` event arrives, which triggers a `RefreshDrivers` effect. `setSelectedUnit` has
 * to be called before `InitUiState`, because loading compares each driver's bound unit with
 * `selectedUnit.id`.
 */
package app.driver.assignment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.alerts.FeedbackReporter
import app.analytics.UserStats
import app.analytics.UserStatsBuilder
import app.driver.assignment.usecase.ApplyDriverAssignmentUseCase
import app.driver.assignment.usecase.CanCrudDriversUseCase
import app.driver.assignment.usecase.LoadDriversUseCase
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.rating.LaunchCounter
import app.rating.RatePromptPolicy
import app.rating.RatePromptTimeRecorder
import app.rating.SessionClearUseCase
import app.usecase.Either
import app.usecase2.LoadUnitUseCase
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Driver
import com.jalberix.wialon.domain.entities.DriverAssignment
import com.jalberix.wialon.domain.entities.SimpleUnit
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DriverAssignmentViewModel(
    private val application: Application,
    private val eventSubscriber: EventSubscriber,
    private val applyDriverAssignment: ApplyDriverAssignmentUseCase,
    private val loadDrivers: LoadDriversUseCase,
    private val loadUnits: LoadUnitUseCase,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val canCrudDrivers: CanCrudDriversUseCase,
    private val increaseDriverAssignmentCount: LaunchCounter,
    private val doNotShowDriverFeedback: SessionClearUseCase,
    private val showDriverFeedbackLater: RatePromptTimeRecorder,
    private val shouldShowDriverFeedback: RatePromptPolicy,
    private val getFeedbackInfo: UserStatsBuilder,
) : AndroidViewModel(application) {

    private val mutableUiState: MutableStateFlow<DriverAssignmentUiState> = MutableStateFlow(
        DriverAssignmentUiState()
    )
    val uiState: StateFlow<DriverAssignmentUiState> = mutableUiState.asStateFlow()
    /**
     * One-shot effects for the screen. The flow has no replay, so an effect emitted while nothing
     * is collecting is dropped.
     */
    private val _effects = MutableSharedFlow<DriverAssignmentEffect>()
    val effects: SharedFlow<DriverAssignmentEffect> = _effects.asSharedFlow()
    /**
     * Placeholder until `setSelectedUnit` replaces it. `initUiState` reads its id for
     * `targetUnitId` and for each driver's `assignedToTargetUnit`.
     */
    private var selectedUnit: SimpleUnit = SimpleUnit(0L, "", null, null)
    /**
     * Baseline of the drivers as loaded, set only by `initUiState`. `buildAssignedDrivers`
     * measures pending changes against it.
     */
    private var drivers = listOf<DriverUiModel>()
    /**
     * Non-null only while waiting for the update event after a successful apply, so it also
     * prevents a second subscription.
     */
    private var subscriptionKey: String? = null

    /**
     * A row matches only when both `resourceId` and `id` match. `hasChanges` is true only while
     * the pending difference is non-empty.
     */
    private fun setDriverAssigned(driver: DriverUiModel, assigned: Boolean) {
        val driverUiModels = uiState.value.drivers.map {
            if (it.resourceId == driver.resourceId &&
                it.id == driver.id
            ) it.copy(assignedToTargetUnit = assigned) else it
        }
        val assignedDrivers = buildAssignedDrivers(driver, assigned)
        mutableUiState.update {
            it.copy(
                drivers = driverUiModels,
                hasChanges = assignedDrivers.isNotEmpty(),
                driverAssignment = assignedDrivers
            )
        }
    }

    private fun setSearchQuery(searchText: String) {
        mutableUiState.update { it.copy(searchText = searchText) }
    }

    // Collects the assignment changes that differ from the initially loaded state
    private fun buildAssignedDrivers(
        driver: DriverUiModel,
        assigned: Boolean
    ): MutableList<DriverAssignment.Driver> {
        // Example: a driver loaded as assigned is unchecked, which adds an entry with
        // assigned=false and sets `hasChanges` true. Checking it again removes the entry, leaves
        // the list empty and sets `hasChanges` back to false.
        val initialDriver = drivers.firstOrNull {
            it.resourceId == driver.resourceId && it.id == driver.id
        }
        // This local list shadows the baseline field and starts from the pending changes. If the
        // driver is not in the baseline, the pending changes are returned unchanged.
        val drivers = uiState.value.driverAssignment.toMutableList()
        initialDriver ?: return drivers
        // Any earlier entry for this driver is dropped first, so each driver appears at most once.
        drivers.removeAll { it.resourceId == driver.resourceId && it.id == driver.id }
        if (initialDriver.assignedToTargetUnit != assigned) {
            drivers.add(DriverAssignment.Driver(driver.id, driver.resourceId, driver.name, assigned))
        }
        return drivers
    }

    /**
     * Turns on the spinner, then runs the three loads one after another inside one coroutine.
     */
    private fun initUiState() {
        mutableUiState.update { it.copy(processing = true) }
        viewModelScope.launch {
            val buildDriverModels = suspend {
                // Turns the callback into a suspension. A failed load resumes with an empty list,
                // so the screen still finishes loading and shows no drivers.
                val apiDrivers = suspendCoroutine<List<Driver>> { continuation ->
                    loadDrivers.execute { either ->
                        either.fold(
                            { continuation.resume(emptyList()) },
                            { value: List<Driver> -> continuation.resume(value) }
                        )
                    }
                }
                // Keyed by resource id. A failed load, or a missing key, gives `canEdit` = false.
                val driverCrudAllowedMap = suspendCoroutine<Map<Long, Boolean>> { continuation ->
                    canCrudDrivers.execute { either ->
                        either.fold(
                            { continuation.resume(emptyMap()) },
                            { value: Map<Long, Boolean> -> continuation.resume(value) }
                        )
                    }
                }
                // Units are loaded only to show each driver's bound unit.
                val units = suspendCoroutine<List<SimpleUnit>> { continuation ->
                    loadUnits.setUnitId()
                        .execute { either ->
                            either.fold(
                                { continuation.resume(emptyList()) },
                                { value: List<SimpleUnit> -> continuation.resume(value) }
                            )
                        }
                }
                // If two units share an id, the later one wins. A driver whose bound unit is not
                // in the map gets a null `unit`.
                val unitsMap = units.associateBy { it.id }
                val driverUiModels = apiDrivers.map {
                    DriverUiModel(
                        id = it.id,
                        resourceId = it.resourceId,
                        name = it.name,
                        unit = unitsMap[it.boundUnitId],
                        exclusive = it.isExclusive,
                        assignedToTargetUnit = it.boundUnitId == selectedUnit.id,
                        canEdit = driverCrudAllowedMap[it.resourceId] ?: false,
                        divider = false
                    )
                }
                // The baseline holds copies, separate from the list placed in the UI state.
                drivers = driverUiModels.map { it.copy() }
                driverUiModels
            }
            val drivers = buildDriverModels.invoke()
            // The pending changes are reset, because the list has just been reloaded from the
            // server.
            mutableUiState.update {
                it.copy(
                    processing = false,
                    targetUnitId = selectedUnit.id,
                    drivers = drivers,
                    driverAssignment = emptyList()
                )
            }
        }
    }

    /**
     * Sorts the result count into a range label. For example, 7 gives "6-10", 1500 gives
     * "1001-...", and a negative count gives "-1".
     */
    private fun trackSearchResults(results: Int) {
        val event = AnalyticsEvent(
            "search",
            "drivers",
            when (results) {
                0 -> "0"
                1 -> "1"
                in 2..5 -> "2-5"
                in 6..10 -> "6-10"
                in 11..20 -> "11-20"
                in 21..50 -> "21-50"
                in 51..100 -> "51-100"
                in 101..500 -> "101-500"
                in 501..1000 -> "501-1000"
                in 1001..Integer.MAX_VALUE -> "1001-..."
                else -> "-1"
            }
        )
        // The event is posted without waiting, and its result is ignored.
        analyticsPostEvent.withEvent(event).execute { }
    }

    private fun onFeedbackInfoSuccess(text: String, userStats: UserStats) {
        // Sends the feedback with the "[DRIVERS]" tag.
        FeedbackReporter.sendFeedback(userStats, text, "[DRIVERS]")
    }

    private fun subscribeToDriversUpdate() {
        if (subscriptionKey != null) return
        subscriptionKey =
            eventSubscriber.subscribe(EventType.DRIVERS_UPDATE) { onDriversUpdated() }
    }

    /**
     * Unsubscribes first, so only the first event after an apply is handled. It then clears the
     * spinner and asks the UI to reload the drivers.
     */
    private fun onDriversUpdated() {
        unsubscribeFromDriversUpdate()
        mutableUiState.update { it.copy(processing = false) }
        viewModelScope.launch {
            _effects.emit(DriverAssignmentEffect.RefreshDrivers)
        }
    }

    private fun unsubscribeFromDriversUpdate() {
        subscriptionKey?.let {
            eventSubscriber.unsubscribe(it)
            subscriptionKey = null
        }
    }

    /**
     * Removes any pending subscription, so the callback cannot run after the ViewModel is cleared.
     */
    override fun onCleared() {
        unsubscribeFromDriversUpdate()
        super.onCleared()
    }

    /**
     * Does nothing if there are no changes. Otherwise it turns on the spinner, posts an analytics
     * event with the number of changed drivers (3 changes give "3"), counts the assignment, and
     * then sends the changes for the selected unit.
     */
    private fun applyDriverAssignment() {
        val driverAssignment = uiState.value.driverAssignment
        if (driverAssignment.isEmpty()) return
        mutableUiState.update { it.copy(processing = true) }
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "assign_driver",
                "drivers",
                driverAssignment.size.toString()
            )
        ).execute { }
        increaseDriverAssignmentCount.incrementLaunchCount()
        applyDriverAssignment.invokeUseCase(
            DriverAssignment(selectedUnit.id, driverAssignment)
        ).execute { onApplyResult(it) }
    }

    /**
     * The left side is a failure and the right side is success.
     */
    private fun onApplyResult(result: Either<Failure, Unit>) {
        result.fold(
            { onApplyFailure(it) },
            { onAssignSuccess() }
        )
    }

    /**
     * Turns off the spinner and sends the failure to the UI as an error effect.
     */
    private fun onApplyFailure(failure: Failure) {
        mutableUiState.update { it.copy(processing = false) }
        viewModelScope.launch {
            _effects.emit(DriverAssignmentEffect.ShowError(failure))
        }
    }

    // Processing stays on until the drivers update event arrives
    private fun onAssignSuccess() {
        subscribeToDriversUpdate()
    }

    fun doNotShowFeedback() {
        doNotShowDriverFeedback.clearSession()
    }

    fun handleUiEvent(uiEvent: DriverAssignmentEvent) {
        when (uiEvent) {
            DriverAssignmentEvent.InitUiState -> initUiState()
            is DriverAssignmentEvent.EnterSearchText -> setSearchQuery(uiEvent.searchText)
            is DriverAssignmentEvent.PostSearchAnalytics -> trackSearchResults(uiEvent.found)
            is DriverAssignmentEvent.ChangeDriverAssignment -> setDriverAssigned(
                uiEvent.driver,
                uiEvent.assigned
            )

            DriverAssignmentEvent.ApplyDriverAssignment -> applyDriverAssignment()
            // This event emits `NavigateBack`.
            DriverAssignmentEvent.ShowEditDriverNotAllowedHint -> {
                viewModelScope.launch {
                    _effects.emit(DriverAssignmentEffect.NavigateBack)
                }
            }
        }
    }

    fun trackSatisfactionRate(value: String) {
        val event = AnalyticsEvent(
            "satisfaction_driver_assignment",
            "satisfaction_rate",
            value
        )
        analyticsPostEvent.withEvent(event).execute { }
    }

    /**
     * If loading the user stats fails, nothing is sent and no error reaches the UI.
     */
    fun loadFeedbackInfo(text: String) {
        getFeedbackInfo.execute {
            it.fold(
                { },
                { onFeedbackInfoSuccess(text, it) }
            )
        }
    }

    /**
     * Read by the next `initUiState` and by `applyDriverAssignment`, so set it before sending
     * `InitUiState`.
     */
    fun setSelectedUnit(targetUnit: SimpleUnit) {
        selectedUnit = targetUnit
    }

    fun shouldShowFeedback(): Boolean {
        return shouldShowDriverFeedback.shouldShowRatePrompt()
    }

    fun showFeedbackLater() {
        showDriverFeedbackLater.markRatePromptShown()
    }

    companion object
}
