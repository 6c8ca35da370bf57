/*
 * Keeps the editable bottom menu list in a StateFlow and reacts to load, move and save events.
 * Loading fills the state with visible items, then a divider item with id -1, then hidden items.
 * Available items whose isAccessible is true are left out of that list and held in extraItems.
 * Moves reorder the list and flip visibility when an item crosses the divider. Saving drops the
 * divider, appends extraItems, renumbers positions and passes the result to the save use case. A
 * Save before any successful Load sends no extras.
 */
package app.navigationmenu

import androidx.lifecycle.ViewModel
import app.failure.Failure
import app.mapping.NavigationMenuMapper
import app.menu.LoadNavigationMenuUseCase
import app.menu.SaveBottomMenuUseCase
import app.model.NavMenuItem
import app.usecase.Either
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import reorderable.moveItem

class NavigationMenuViewModel(
    private val loadNavigationMenuItems: LoadNavigationMenuUseCase,
    private val saveNavigationMenuItems: SaveBottomMenuUseCase,
) : ViewModel() {

    private val stateMutable = MutableStateFlow(NavigationBarSettingsUiState())
    val stateFlow: StateFlow<NavigationBarSettingsUiState> = stateMutable.asStateFlow()
    /**
     * Filled only by applyLoadedItems and appended to the list on each save.
     */
    private var extraItems: List<NavMenuItem> = emptyList()

    fun handleUiEvent(uiEvent: NavigationMenuUiEvent) {
        when (uiEvent) {
            NavigationMenuUiEvent.Load -> load()
            is NavigationMenuUiEvent.Move -> moveItem(uiEvent.from, uiEvent.to)
            is NavigationMenuUiEvent.Save -> saveMenu()
        }
    }

    private fun load() = loadNavigationMenuItems.execute { handleLoadResult(resource = it) }

    private fun handleLoadResult(resource: Either<Failure, List<NavigationMenuItem>>) {
        resource.fold(
            fnLeft = ::onLoadError,
            fnRight = ::applyLoadedItems
        )
    }

    /**
     * Load failures are ignored, so the state keeps its previous items.
     */
    private fun onLoadError(failure: Failure) {
    }

    private fun applyLoadedItems(items: List<NavigationMenuItem>) {
        // items with ids 1 and 5 are left out of the editable menu
        val fullItems = items.filter { it.id != 1 && it.id != 5 }
        val dividedItems = NavigationMenuMapper.toMenuItemModels(fullItems)
        // These items get no row in the editable list but are still saved.
        extraItems = dividedItems.filter { it.available && it.isAccessible() }
        val menuItems = NavigationMenuMapper.toMenuItemModels(fullItems)
        val availableMenuItems = menuItems.filter { it.available && !it.isAccessible() }
        stateMutable.value = stateMutable.value.withItems(
            mutableListOf<NavMenuItem>().apply {
                addAll(availableMenuItems.filter { it.visible })
                // divider (id -1) between visible and hidden items
                add(NavMenuItem(-1))
                addAll(availableMenuItems.filter { !it.visible })
                // Numbering includes the divider: two visible items and one hidden one give
                // positions 0 and 1, divider 2 and hidden 3.
                forEachIndexed { index, item -> item.position = index }
            }
        )
    }


    /**
     * Example with [A visible, B visible, divider, C hidden]: move(1, 2) passes the check because
     * B is not the divider and the target is one. B becomes hidden, and the list becomes [A,
     * divider, B, C]. If B.canHide were false, the move would be refused. A drag that starts on
     * the divider is always refused. The copied list shares its item objects with the current
     * state, so position and visible are changed on those shared objects.
     */
    private fun moveItem(fromIndex: Int, toIndex: Int) {
        val newItemsList = stateMutable.value.navigationMenuItems.toMutableList()
        val fromItem = newItemsList[fromIndex]
        val toItem = newItemsList[toIndex]
        // the divider (id -1) separates visible items from hidden ones; items that can't be hidden may not cross it.
        if (newItemsList[fromIndex].id != -1 && (fromItem.canHide || toItem.id != -1)) {
            // Only the two swapped items get new positions; other items keep theirs.
            fromItem.position = toIndex
            toItem.position = fromIndex

            val toIsDivider = toItem.id == -1

            if (fromIndex < toIndex && toIsDivider) {
                // item was in the visible group, moved down past the divider -> hidden
                fromItem.visible = false
            } else if (fromIndex > toIndex && toIsDivider) {
                // item was in the hidden group, moved up past the divider -> visible
                fromItem.visible = true
            }

            newItemsList.moveItem(fromIndex, toIndex)
            stateMutable.value = stateMutable.value.withItems(newItemsList)
        }
    }

    /**
     * The divider is dropped and positions are renumbered from 0. Edited items come first in list
     * order, then extraItems.
     */
    private fun saveMenu() {
        val sortedItems =
            stateMutable.value.navigationMenuItems.filter { it.id != -1 }.toMutableList()
        sortedItems.addAll(extraItems)
        sortedItems.forEachIndexed { index, item -> item.position = index }
        saveNavigationMenuItems.setBottomMenuItems(NavigationMenuMapper.toNavigationMenuItems(sortedItems))
            .execute { onSaveResult(it) }
    }

    /**
     * Save results are not acted on.
     */
    private fun onSaveResult(resource: Either<Failure, Unit>) {
    }
}
