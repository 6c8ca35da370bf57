package app.unitinfo

import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.mapping.toUnitWithState
import app.navigation.EventRegistry
import app.usecase2.GetUnitForInfo
import app.usecase2.InfoSectionToggleUseCase
import app.usecase2.UnitDetailsUseCase
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent

/**
 * Loads the unit with the user's section settings, keeps it current on unit updates, stores which
 * sections are open and reports the screen's analytics.
 */
class UnitInfoPresenter(
    private val getUnit: UnitDetailsUseCase,
    private val sessionRepository: AppSession,
    private val getUnitForInfo: GetUnitForInfo,
    private val toggleSection: InfoSectionToggleUseCase,
    private val analyticsPostEvent: PostAnalyticsEvent,
    subscriber: EventSubscriber
) : EventRegistry<UnitInfoView>(subscriber), UnitInfoActions {

    override fun loadUnit(unitId: Long) {
        onSessionRestored = { loadUnit(unitId) }
        // The screen's facade asks the server for the unit's info data (custom fields, counters,
        // profile, device data) before it reads the unit, its state and its device type's name
        getUnitForInfo.withUnit(unitId, true).execute { result ->
            result.fold({
                ifViewAttached { view -> view.showUnitWithSections(null, sections()) }
            }, { info ->
                ifViewAttached { view ->
                    view.showUnitWithSections(info.unit.toUnitWithState(info.unitState), info.infoSections.toMutableList())
                    info.unitHardware?.takeIf { it.isNotEmpty() }?.let { view.showUnitHardware(it) }
                }
            })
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
        if (sessionRepository.getInfoSections().none { it.type == tag }) return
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

    private fun sections() = sessionRepository.getInfoSections().toMutableList()
}
