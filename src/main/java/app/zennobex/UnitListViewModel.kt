/*
 * Loads the units of a group through a use case, turns them into list items, restores any preset
 * selection and publishes the list. Search requests are reported as analytics events. Loading sets
 * itemLoading, and the asynchronous result is folded into a failure or a success handler, and each
 * of them clears that flag.
 */
package app.zennobex

import app.failure.Failure
import app.list.bucketLabel
import app.model.ItemModel
import app.usecase.Either
import app.usecase.NaturalOrderComparator
import app.usecase2.GetUnitsWithAccess
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit

class UnitListViewModel(
    private val loadUnits: GetUnitsWithAccess,
    private val analyticsPostEvent: PostAnalyticsEvent
) : ItemListViewModel() {
    override fun loadUnitsForGroup(groupId: Long?) {
        uiState.value = uiState.value.copy(itemLoading = true)
        loadUnits
            .withAccessLevel(groupId)
            .execute { it.handleUnitsResult() }
    }

    private fun Either<Failure, List<AppUnit>>.handleUnitsResult() =
        fold(::handleFailure, ::onUnitsLoaded)

    /**
     * On failure only the loading flag is cleared; the previous items stay shown.
     */
    private fun handleFailure(failure: Failure) {
        uiState.value = uiState.value.copy(itemLoading = false)
    }

    private fun onUnitsLoaded(units: List<AppUnit>) {
        val items = units.map {
            ItemModel(
                id = it.id,
                name = it.name,
                iconUrl = it.iconUrl,
                isGroup = false,
                unitsIds = mutableListOf(),
                trackSpeed = it.trackSpeed,
                userMeasureSystem = it.userMeasureSystem
            )
        }
        // Name order is set before selection restore and partitioning, so the selected and
        // unselected groups each keep it.
        val sortedItems = items.sortedWith { m1, m2 ->
            NaturalOrderComparator().compare(m1.name, m2.name)
        }
        // Preset ids apply only while nothing is selected, so a reload after the user has picked
        // items keeps their choice.
        if (uiState.value.selectedItems.isEmpty() && selectedIds.isNotEmpty()) {
            val selectedItems = sortedItems.filter {
                selectedIds.contains(it.id)
            }.toSet()
            uiState.value = uiState.value.copy(
                areAllItemsSelected = computeAllSelected(sortedItems, selectedItems),
                selectedItems = selectedItems.toSet()
            )
        }
        this.items.value = sortSelectedFirst(sortedItems)
        // shownItems is reset to the full list, ignoring any current search text.
        uiState.value = uiState.value.copy(itemLoading = false, shownItems = this.items.value)
    }

    /**
     * Sends the count of shown items as a bucket label; the result handler ignores both success
     * and failure.
     */
    override fun onSearchRequested() =
        analyticsPostEvent
            .withEvent(
                AnalyticsEvent(
                    event = "search",
                    parameter = "units",
                    value = bucketLabel(uiState.value.shownItems.size),
                )
            )
            .execute { it.handleAnalyticsResult() }

    private fun Either<Failure, Unit>.handleAnalyticsResult() {

    }
}
