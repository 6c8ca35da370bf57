/*
 * Loads units for an optional group through LoadUnitUseCase and maps them to ItemModel. It sorts
 * them by name, applies preset selected ids and moves selected units to the front, then publishes
 * the result to items and uiState. itemLoading is set before the request and cleared on both
 * success and failure. A search posts an analytics event carrying a bucket label of the shown item
 * count.
 */
package app.zennobex

import app.list.bucketLabel
import app.usecase.Either
import app.usecase.NaturalOrderComparator
import app.usecase2.LoadUnitUseCase
import app.usecase2.PostAnalyticsEvent
import app.model.ItemModel
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.SimpleUnit
import app.failure.Failure

class UnitSearchViewModel(
    private val loadUnits: LoadUnitUseCase,
    private val analyticsPostEvent: PostAnalyticsEvent
) : ItemListViewModel() {

    override fun loadUnitsForGroup(selectedUnitGroupId: Long?) {
        uiState.value = uiState.value.copy(itemLoading = true)
        // The result arrives later through the callback, so itemLoading stays true until
        // onUnitsListResource handles it.
        loadUnits.setUnitId(selectedUnitGroupId).execute { onUnitsListResource(it) }
    }

    private fun onUnitsListResource(result: Either<Failure, List<SimpleUnit>>) {
        result.fold(
            fnLeft = ::onFailedLoadingUnits,
            fnRight = ::onLoadedUnits
        )
    }

    private fun onLoadedUnits(units: List<SimpleUnit>) {
        val unitsModel = units.map { unit ->
            ItemModel(
                id = unit.id,
                name = unit.name,
                iconUrl = unit.iconUrl,
                false,
                mutableListOf(),
                trackSpeed = unit.trackSpeed
            )
        }
        var sortedUnits = unitsModel.sortedWith { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) }
        // Apply the preset selected ids while nothing is selected yet
        if (uiState.value.selectedItems.isEmpty() && selectedIds.isNotEmpty()) {
            val selected = sortedUnits.filter { selectedIds.contains(it.id) }.toSet()
            uiState.value = uiState.value.copy(
                areAllItemsSelected = computeAllSelected(sortedUnits, selected),
                selectedItems = selected.toSet()
            )
        }
        // Runs after the preset selection is stored, so newly preselected units are already moved
        // first.
        sortedUnits = sortSelectedFirst(sortedUnits)
        items.value = sortedUnits

        uiState.value = uiState.value.copy(
            itemLoading = false,
            shownItems = items.value
        )
    }

    private fun onFailedLoadingUnits(failure: Failure) {
        // Only the loading flag is cleared. items and shownItems keep their previous values.
        uiState.value = uiState.value.copy(itemLoading = false)
    }

    override fun onSearchRequested() {
        // Counts shownItems as they stand when search is requested, not the full loaded list.
        val unitCountLabel = bucketLabel(uiState.value.shownItems.size)
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                event = "search",
                parameter = "units",
                value = unitCountLabel
            )
        ).execute(::onSearchPosted)
    }

    private fun onSearchPosted(result: Either<Failure, Unit>) {}
}
