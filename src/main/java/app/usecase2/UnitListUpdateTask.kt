/*
 * Applies a new unit list selection, made of either single units or whole groups, under a
 * monitoring mode. It saves that mode in the session and sends two analytics events per update.
 * syncMode is a field set at the start of update and read by both helpers.
 */
package app.usecase2

import app.gateway.AnalyticsTracker
import app.gateway.AppSession
import app.gateway.GroupVisibilityStore
import app.gateway.SubscriptionSync
import app.gateway.UnitRepository
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Group

class UnitListUpdateTask(
    private val itemRepository: UnitRepository,
    private val batchRepository: SubscriptionSync,
    private val itemStateRepository: GroupVisibilityStore,
    private val session: AppSession,
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {
    private var syncMode = true
    fun update(isUnitSelection: Boolean, itemsIds: List<Long>, mode: Int) = executeUseCase {
        // mode 1 is the sync mode
        syncMode = mode == 1
        // syncMode has to be assigned before this branch, since both helpers pass it on to the
        // repository or the session.
        if (isUnitSelection) applyUnitSelection(itemsIds, mode)
        else applyGroupStates(itemsIds, mode)
        trackUnitListMode(mode)
        analyticsRepository.trackEvent(AnalyticsEvent("unitlist_change"))
        toRight { }
    }

    private fun applyGroupStates(ids: List<Long>, mode: Int) {
        val groups = itemRepository.getGroups()
        val unitsByGroup = itemRepository.getUnitsByGroup(syncMode)
        val groupStates = mutableMapOf<Group, Boolean>()
        // Example: with shown groups A(1) and B(2), ids [2, 3] and group 3 known, the map becomes
        // {3: true, A: false, B: true}.
        unitsByGroup.keys.let {
            // groups that are selected but not shown yet become visible
            for (id in ids) {
                if (!it.any { it.id == id }) {
                    val group = groups.firstOrNull { it.id == id }
                    if (group != null) {
                        groupStates[group] = true
                    }
                }
            }
            for (group in it) {
                val id = ids.firstOrNull { it == group.id }
                // The map keys are the instances from getGroups; a shown group missing from that
                // list is skipped.
                val group = groups.firstOrNull { it.id == group.id }
                if (group != null) groupStates[group] = id != null
            }
        }
        session.setMonitoringMode(mode)
        itemStateRepository.updateGroupVisibility(mode, groupStates)
    }

    private fun applyUnitSelection(ids: List<Long>, mode: Int) {
        val units = itemRepository.getVisibleUnits(syncMode)
        val added = mutableListOf<Long>()
        val removed = mutableListOf<Long>()
        // Example: visible units [1, 2] and ids [2, 3] give added [3] and removed [1]; the full
        // ids list is passed along as well.
        ids.forEach { id ->
            if (units.none { it.id == id }) added += id
        }
        units.forEach { unit ->
            if (!ids.contains(unit.id)) removed += unit.id
        }
        batchRepository.syncUnitSettings(
            session.getCurrentGroupId(),
            added,
            removed,
            ids,
            mode,
            session.getAuthToken()
        )
        session.setMonitoringMode(mode)
        session.updateFavorites(ids, syncMode)
    }

    private fun trackUnitListMode(mode: Int) {
        // Modes other than 0, 1 and 2 are tracked with an empty mode name.
        val unitListMode = when (mode) {
            0 -> "show_all"
            1 -> "sync"
            2 -> "manual"
            else -> ""
        }
        analyticsRepository.trackEvent(AnalyticsEvent("unitlist_update_mode_change", "mode", unitListMode))
    }
}
