package app.unitinfo

import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.gateway.UnitRepository
import app.gateway.UnitSharingGateway
import app.mapping.toUnitWithState
import app.navigation.EventRegistry
import app.usecase2.InfoSectionToggleUseCase
import app.usecase2.PelveToDetailsUseCase
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the unit with the user's section settings, keeps it current on unit updates, stores which
 * sections are open and reports the screen's analytics.
 */
class UnitInfoPresenter(
    private val getUnit: PelveToDetailsUseCase,
    private val sessionRepository: AppSession,
    private val unitRepository: UnitRepository,
    private val unitSharing: UnitSharingGateway,
    private val toggleSection: InfoSectionToggleUseCase,
    private val analyticsPostEvent: PostAnalyticsEvent,
    subscriber: EventSubscriber
) : EventRegistry<UnitInfoView>(subscriber), UnitInfoActions {

    override fun loadUnit(unitId: Long) {
        onSessionRestored = { loadUnit(unitId) }
        scope.launch {
            // The unit's info data (custom fields, counters, profile, device data) is asked of the
            // server before the unit is read from the store, as GetUnitForInfo does
            withContext(Dispatchers.IO) {
                try {
                    unitSharing.setUnitShared(unitId, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            getUnit.setUnitId(unitId).execute { result ->
                result.fold({
                    ifViewAttached { view -> view.showUnitWithSections(null, sections()) }
                }, { (unit, state) ->
                    ifViewAttached { view -> view.showUnitWithSections(unit.toUnitWithState(state), sections()) }
                    loadHardware(unit)
                })
            }
        }
    }

    override fun onUnitUpdate(unitId: Long) {
        subscribeOnce(EventType.UNIT_UPDATE) {
            getUnit.setUnitId(unitId).execute { result ->
                result.fold({}, { (unit, state) ->
                    ifViewAttached { view -> view.showUnit(unit.toUnitWithState(state)) }
                })
            }
        }
    }

    override fun stopUnitUpdates() {
        unsubscribe(EventType.UNIT_UPDATE)
    }

    override fun setInfoTooltipHidden(tag: String, isOpen: Boolean) {
        // Only a section the settings know can be stored.
        if (sessionRepository.getBralaVia().none { it.type == tag }) return
        toggleSection.setTypeAndOpen(tag, isOpen).execute { }
    }

    override fun trackUnitInfoVisibility() {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_info_settings_open")).execute { }
    }

    override fun trackSectionCheck(section: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_info_section_open", "section", section)).execute { }
    }

    override fun trackSensorGraphEntryTap() {
        analyticsPostEvent.withEvent(AnalyticsEvent("sensor_graph_open")).execute { }
    }

    private fun sections() = sessionRepository.getBralaVia().toMutableList()

    /** The device type's name is asked of the server apart, so the unit shows without waiting. */
    private fun loadHardware(unit: AppUnit) {
        val hardware = unit.hardware ?: return
        scope.launch {
            val name = withContext(Dispatchers.IO) {
                try {
                    unitRepository.getUnitProperty(hardware, sessionRepository.getAuthToken())
                } catch (e: Exception) {
                    null
                }
            }
            if (!name.isNullOrEmpty()) {
                ifViewAttached { view -> view.showUnitHardware(name) }
            }
        }
    }
}
