/*
 * Drives a unit's history screen: it loads report settings to get the speeding parameters, then
 * fetches event lists and server time and pushes results to the attached view. The speeding fields
 * and unitId are shared state, set by settings and load calls and read by every later event
 * request. A SESSION_RESTORED subscription, opened on attachView and closed on destroy, re-runs
 * loadSettings for the last unit id. Event, settings and time results arrive as an Either and are
 * folded into an error or success handler that touches the view only if one is attached.
 */
package app.unit.history

import app.event.EventSubscriber
import app.event.EventType
import app.navigation.EventRegistry
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ReportLoadTask
import app.usecase2.SessionStateTask
import app.usecase2.UnitHistoryUseCase
import app.util3.ServerTime2
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import app.failure.Failure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UnitHistoryPresenter(
    private val loadHistoryEvents: UnitHistoryUseCase,
    private val serverTimeWithZone: SessionStateTask,
    private val getReportsSettings: ReportLoadTask,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val subscriber: EventSubscriber
) : EventRegistry<UnitHistoryView>(subscriber), HistoryPresenter {
    /**
     * Last unit passed to loadEvents or updateUnit; it stays 0 until one of them runs, so a
     * session restore before that loads settings for id 0.
     */
    private var unitId: Long = 0
    /**
     * Speeding parameters copied from loaded report settings; they stay null until
     * onSettingsLoaded runs and are forwarded as they are to every history request.
     */
    private var speedingMode: Int? = null
    private var speedLimit: Int? = null
    private var speedingMinDuration: Int? = null
    /**
     * Set only through setLoadingState; reloadIfReady reloads only when it equals 0.
     */
    private var loadingState: Int? = null
    /**
     * Subscription key for SESSION_RESTORED; a non-null value means a subscription is live, which
     * stops repeated attaches from subscribing twice.
     */
    private var restoreKey: String? = null

    override fun attachView(view: UnitHistoryView) {
        super.attachView(view)
        this.startSessionRestore()
    }

    override fun trackEvent(event: AnalyticsEvent) {
        this.analyticsPostEvent.withEvent(event).execute { this.onAnalyticsEventPosted(it) }
    }

    private fun onAnalyticsEventPosted(result: Either<*, *>) {
        //pass
    }

    override fun destroy() {
        // Runs EventRegistry's destroy explicitly, then drops the session subscription so no
        // restore callback fires after teardown.
        super<EventRegistry>.destroy()
        this.stopSessionRestore()
    }

    override fun loadEvents(unitId: Long, dayOffset: Int) {
        this.unitId = unitId
        // Results go to showLoadedEvents, whereas updateUnit's results go to showUpdatedEvents.
        this.loadHistoryEvents.configure(unitId, dayOffset, this.speedingMode, this.speedLimit, this.speedingMinDuration)
            .execute({ @Suppress("UNCHECKED_CAST") this.onEventsResult(it as Either<Failure, List<UnitEvent>>) })
    }

    private fun onEventsResult(result: Either<Failure, List<UnitEvent>>) {
        result.fold(this::onEventsError, this::onEventsLoaded)
    }

    private fun onEventsError(failure: Failure) {
        this.ifViewAttached { view -> view.showError() }
    }

    private fun onEventsLoaded(events: List<UnitEvent>) {
        this.ifViewAttached { view -> view.showLoadedEvents(events) }
    }

    override fun updateUnit(unitId: Long, reload: Boolean) {
        this.unitId = unitId
        // Replaces any earlier callback, so a later restore reloads this unit id, and does so only
        // when reloadIfReady finds loadingState equal to 0.
        this.onSessionRestored = { this.reloadIfReady(unitId) }
        // Always requests day offset 0 and passes the reload flag through to the use case.
        this.loadHistoryEvents.configure(unitId, 0, this.speedingMode, this.speedLimit, this.speedingMinDuration, reload)
            .execute { @Suppress("UNCHECKED_CAST") this.onUnitEventsResult(it as Either<Failure, List<UnitEvent>>) }
    }

    private fun reloadIfReady(unitId: Long) {
        // Calls updateUnit with reload false; a null or nonzero state skips the reload.
        if (this.loadingState == 0) this.updateUnit(unitId)
    }

    private fun stopSessionRestore() {
        this.restoreKey?.let {
            this.subscriber.unsubscribe(it)
            this.restoreKey = null
        }
    }

    private fun startSessionRestore() {
        if (this.restoreKey == null) {
            this.restoreKey = this.subscriber.subscribe(EventType.SESSION_RESTORED) { this.restoreSession() }
        }
    }

    private fun restoreSession() {
        this.loadSettings(this.unitId)
    }

    private fun onUnitEventsResult(result: Either<Failure, List<UnitEvent>>) {
        result.fold(this::onUnitEventsError, this::onUnitEventsLoaded)
    }

    private fun onUnitEventsError(failure: Failure) {
        this.ifViewAttached { view -> view.showError() }
    }

    private fun onUnitEventsLoaded(events: List<UnitEvent>) {
        this.ifViewAttached { view -> view.showUpdatedEvents(events) }
    }

    override fun setLoadingState(state: Int) {
        this.loadingState = state
    }

    override fun loadSettings(unitId: Long) {
        this.getReportsSettings.setReportId(unitId).execute { @Suppress("UNCHECKED_CAST") this.onReportsSettingsResult(unitId, it as Either<Failure, ReportsSettings>) }
    }

    private fun onReportsSettingsResult(unitId: Long, result: Either<Failure, ReportsSettings>) {
        result.fold({ this.onSettingsError(unitId, it) }, { this.onSettingsLoaded(unitId, it) })
    }

    private fun onSettingsError(unitId: Long, failure: Failure) {
        // When settings fail, time and events still load, using whatever speeding values are
        // already stored (null on a first load).
        this.loadServerTime()
        this.updateUnit(unitId, true)
    }

    private fun onSettingsLoaded(unitId: Long, settings: ReportsSettings) {
        // Storing the settings and the follow-up loads all sit inside this block, so everything is
        // skipped when no view is attached.
        this.ifViewAttached { view ->
            this.speedingMode = settings.speedingMode
            this.speedLimit = settings.speedLimit
            this.speedingMinDuration = settings.speedingMinDuration
            this.loadServerTime()
            this.updateUnit(unitId, true)
        }
    }

    override fun onAction(name: String) {
        this.analyticsPostEvent.withEvent(AnalyticsEvent(name)).execute { this.onEventPosted(it) }
    }

    private fun onEventPosted(result: Either<*, *>) {
        //pass
    }

    fun loadServerTime() {
        this.serverTimeWithZone.execute { @Suppress("UNCHECKED_CAST") this.onServerTimeResult(it as Either<Failure, ServerTime>) }
    }

    private fun onServerTimeResult(result: Either<Failure, ServerTime>) {
        result.fold(this::onServerTimeError, this::fillCalendar)
    }

    private fun onServerTimeError(failure: Failure) {
        this.ifViewAttached { view -> view.showError() }
    }

    private fun fillCalendar(time: ServerTime): Job {
        // Launched in GlobalScope on the main dispatcher; nothing here cancels it on destroy, and
        // the view is only touched if it is still attached.
        return GlobalScope.launch(Dispatchers.Main) {
            // One entry per day, from the server's current time back 360 days
            val days = (0 downTo -360).map { offset ->
                CalendarDate(offset, ServerTime2(time.time + offset * 86400000L / 1000, time.timeZone))
            }
            this@UnitHistoryPresenter.ifViewAttached { view -> view.showCalendar(days) }
        }
    }
}
