/*
 * Keeps one Trace per unit, built from unit positions while the trace setting is on. subscribeAll
 * loads settings and listens for settings updates and session restores. Each settings load runs
 * applySettings, which clears the traces when the session id changes and subscribes to unit
 * updates only while tracing is enabled. Each unit update fetches all units and feeds their
 * positions into addPosition, and load errors are ignored.
 */
package app.velrator

import androidx.lifecycle.ViewModel
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Settings
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.usecase2.GetItems2
import app.usecase2.GetUserSettings

class TraceViewModel(
    private val eventSubscriber: EventSubscriber,
    private val getAllUnits: GetItems2,
    private val loadSettings: GetUserSettings,
) : ViewModel() {

    /**
     * A null key means no active subscription, so the subscribe helpers never register twice and
     * the unsubscribe helpers do nothing when nothing is registered.
     */
    private var settingsKey: String? = null
    private var unitUpdateKey: String? = null
    private var sessionKey: String? = null

    private var sessionId: String? = null
    private var enabled = false
    /**
     * Size of the latest unit list, checked by isTracking.
     */
    private var unitCount = 0
    val traces = mutableListOf<Trace>()

    override fun onCleared() {
        unsubscribeSettingsUpdate()
        unsubscribeUnitUpdate()
        unsubscribeSessionRestored()
        super.onCleared()
    }

    private fun subscribeUnitUpdate() {
        if (unitUpdateKey == null) {
            unitUpdateKey = eventSubscriber.subscribe(EventType.UNIT_UPDATE, ::onUnitUpdate)
        }
    }

    private fun unsubscribeUnitUpdate() {
        unitUpdateKey?.let {
            eventSubscriber.unsubscribe(it)
            unitUpdateKey = null
        }
    }

    private fun subscribeSessionRestored() {
        if (sessionKey == null) {
            sessionKey = eventSubscriber.subscribe(EventType.SESSION_RESTORED, ::onSessionRestored)
        }
    }

    private fun unsubscribeSessionRestored() {
        sessionKey?.let {
            eventSubscriber.unsubscribe(it)
            sessionKey = null
        }
    }

    private fun subscribeSettingsUpdate() {
        if (settingsKey == null) {
            settingsKey = eventSubscriber.subscribe(EventType.SETTINGS_UPDATE, ::onSettingsUpdate)
        }
    }

    private fun unsubscribeSettingsUpdate() {
        settingsKey?.let {
            eventSubscriber.unsubscribe(it)
            settingsKey = null
        }
    }

    /**
     * Skips positions while disabled or when either coordinate is exactly 0.0; otherwise it
     * appends to the unit's trace and creates that trace on the unit's first position.
     */
    fun addPosition(id: Long, latitude: Double, longitude: Double) {
        if (enabled) {
            if (longitude != 0.0 && latitude != 0.0) {
                traces.firstOrNull { it.unitId == id }?.let {
                    it.addPoint(latitude, longitude)
                } ?: run {
                    traces.add(Trace(id).also { it.addPoint(latitude, longitude) })
                }
            }
        }
    }

    fun isTracking(): Boolean {
        // With 101 units this returns false even while enabled.
        return enabled && unitCount <= 100
    }

    fun getTrace(id: Long): Trace? {
        return traces.firstOrNull { it.unitId == id }
    }

    private fun onSettingsUpdate() {
        reloadSettings()
    }

    private fun onUnitUpdate() {
        getAllUnits.execute { resource ->
            resource.fold(::ignoreUnitsError, ::addPositions)
        }
    }

    private fun onSessionRestored() {
        reloadSettings()
    }

    private fun ignoreUnitsError(failure: Failure) {}

    /**
     * Units without a position are skipped but still counted in unitCount.
     */
    private fun addPositions(units: List<AppUnit>) {
        unitCount = units.size
        units.forEach { u ->
            u.position?.let { addPosition(u.id, it.latitude, it.longitude) }
        }
    }

    private fun ignoreSettingsError(failure: Failure) {}

    fun subscribeAll() {
        // Unit updates are not subscribed here; that happens in applySettings once the settings
        // report tracing enabled.
        reloadSettings()
        subscribeSettingsUpdate()
        subscribeSessionRestored()
    }

    private fun reloadSettings() {
        loadSettings.execute { resource ->
            resource.fold(::ignoreSettingsError, ::applySettings)
        }
    }

    private fun applySettings(settings: Settings) {
        // Traces from an earlier session are dropped before the enabled flag is applied.
        if (sessionId != settings.sessionId) {
            sessionId = settings.sessionId
            traces.clear()
        }
        enabled = settings.isUseTrace
        if (enabled) {
            subscribeUnitUpdate()
        } else {
            unsubscribeUnitUpdate()
        }
    }
}
