/*
 * Presenter for the monitoring screen. It loads every unit with its state, turns each pair into a
 * UnitModel and hands the list to the view when one is attached. Reloads come either directly
 * through refreshUnits or from unit-update events once subscribeToEvents has run, and
 * zone-visibility events only ask the view to redraw zones. Analytics go out three ways: with an
 * empty callback, directly through postEvent, or debounced through a shared flow that is collected
 * from attachView.
 */
package monitoring

import app.analytics.UserStatsBuilder
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.gateway.AppSession
import app.mapping.toUnitWithState
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.UpdateEventListener
import app.styleable.Logger2
import app.usecase.Either
import app.usecase2.GetUnitsWithStates
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.UnitState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class MonitoringPresenter(subscriber: EventSubscriber,
                          private var getAllUnits: GetUnitsWithStates,
                          private val analyticsTrackScreen: ScreenViewTask,
                          private val analyticsPostEvent: PostAnalyticsEvent,
                          private val sessionRepository: AppSession,
                          private val appNavigator: Navigator,
                          private val getFeedbackInfo: UserStatsBuilder
) : EventRegistry<MonitoringView>(subscriber),
    MonitoringContract, UpdateEventListener {

    private var settings = MonitoringCardSettingsDomain()

    /**
     * One extra buffer slot lets tryEmit hand over a name without suspending. With no collector
     * running, the emission is dropped, so names sent before attachView launches the collector are
     * lost.
     */
    private val searchQueries = MutableSharedFlow<String>(extraBufferCapacity = 1)

    override fun subscribeToEvents() {
        // Unit updates always reload the units, but the result and the zone refresh reach the view
        // only through ifViewAttached.
        subscribeOnce(EventType.UNIT_UPDATE) {
            refreshUnitsOnUpdate()
        }
        subscribeOnce(EventType.ZONE_VISIBILITY_UPDATE) {
            notifyZoneVisibility()
        }
    }

    override fun refreshUnits() {
        loadUnits()
    }

    override fun attachView(view: MonitoringView) {
        super.attachView(view)
        settings = sessionRepository.getMonitoringSettings()
        view.showCardSettings(settings, sessionRepository.getMonitoringTab())


        // Queued event names are posted once no new one arrives for a second
        scope.launch {
            // Debounce keeps only the last name of a burst: emissions at 0, 0.4 and 0.8 s yield
            // one post, of the last name, at 1.8 s.
            searchQueries.debounce(1000).collect { eventName ->
                analyticsPostEvent.withEvent(AnalyticsEvent(eventName))
                    .execute { }
            }
        }
    }

    private fun loadUnits() {
        getAllUnits.execute { result ->
            handleUnitsResult(result)
        }
    }

    private fun handleUnitsResult(either: Either<Failure, Map<AppUnit, UnitState?>>) {
        // A failure only produces a fixed log line, and the view keeps whatever units it showed
        // last.
        either.fold(::logLoadFailure) { units: Map<AppUnit, UnitState?> ->
            showLoadedUnits(units)
        }
    }

    private fun logLoadFailure(failure: Any) {
        Logger2.log("Load units Failure")
    }

    private fun showLoadedUnits(units: Map<AppUnit, UnitState?>) {
        ifViewAttached { view ->
            buildUnitList(units, view)
        }
    }

    private fun buildUnitList(
        units: Map<AppUnit, UnitState?>,
        view: MonitoringView
    ) {
        // Sized to the map so the list grows without reallocating; its order follows the map's
        // iteration order.
        val models = ArrayList<UnitModel>(units.size)

        for ((unit, state) in units) {
            models.add(unit.toUnitWithState(state))
        }

        view.showUnits(models)
    }

    private fun refreshUnitsOnUpdate() {
        loadUnits()
    }

    private fun notifyZoneVisibility() {
        ifViewAttached { view ->
            applyZoneRefresh(view)
        }
    }

    private fun applyZoneRefresh(view: MonitoringView) {
        view.refreshZones()
    }

    override fun onSingleUnitSelected() {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_select", "unit_select_param", "single"))
            .execute { onSingleUnitLogged(it) }
    }

    override fun onGroupSelected() {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_select", "unit_select_param", "group"))
            .execute { onGroupUnitLogged(it) }
    }

    private fun onSingleUnitLogged(either: Either<Any, Any?>) {}

    private fun onGroupUnitLogged(either: Either<Any, Any?>) {}

    override fun onUnitCentered() {
        // Posted immediately, without the execute callback that the selection events use.
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_center", "unit_center_param", "button"))
    }

    override fun onSwitchSheetPosition() {
        // Sent through the debounced flow, so rapid sheet switches are reported as one event.
        searchQueries.tryEmit("switch_sheet_position")
    }

    fun onDismiss() {
    }
}
