/*
 * Shows a two-tab screen for picking units and unit groups: a Scaffold whose top bar holds the
 * title, the navigation action and a TabRow, and whose body is a HorizontalPager. Each tab renders
 * an ItemListScreen whose rows send SelectItem or UnselectItem to that list's handler, depending
 * on whether the row's item is already in selectedItems. The tab row and the pager share one
 * PagerState, so tapping a tab scrolls the pager and swiping moves the tab highlight. The
 * navigation click merges both selections into one list for onUnitsSelected, and leaving the
 * composition sends ConfirmSelection to both handlers.
 */
package app.zennobex

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.search.AppBar
import com.jalberix.wialon_local_1504.R
import app.compose.component.Item
import component.SubtitleItem
import app.image.GlideImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.model.ItemModel
import theme.AppTheme
import theme.TabTextSize
import app.list.formatNumber

@Composable
fun UnitSelectionScreen(
    unitListUiState: ItemListUiState,
    handleUnitListUiEvent: (ItemListAction) -> Unit,
    unitGroupListUiState: ItemListUiState,
    handleUnitGroupListUiState: (ItemListAction) -> Unit,
    onUnitsSelected: (List<ItemModel>) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // This scope is tied to the composition, so scroll animations launched from tab clicks are
    // cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()

    // The list order fixes the page indices, units at 0 and groups at 1; the pager and the tab row
    // both index into this list.
    val tabs = listOf(
        UnitSelectionTab(
            text = stringResource(id = R.string.tab_units),
            screen = { UnitsTabContent(unitListUiState, handleUnitListUiEvent) }
        ),
        UnitSelectionTab(
            text = stringResource(id = R.string.tab_groups),
            screen = { GroupsTabContent(unitGroupListUiState, handleUnitGroupListUiState) }
        ),
    )
    // The page count lambda reads tabs.size, which is 2 here.
    val pagerState = rememberPagerState { tabs.size }
    // Keyed on Unit, so the effect starts once on entry and onDispose runs only when the screen
    // leaves the composition, not on each recomposition.
    DisposableEffect(Unit) {
        onDispose {
            // Confirm units selection on exit
            handleUnitListUiEvent(ItemListAction.ConfirmSelection)
            // The units handler is called before the groups handler.
            handleUnitGroupListUiState(ItemListAction.ConfirmSelection)
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            SelectUnitsBar(
                onUnitsSelected,
                unitListUiState,
                unitGroupListUiState,
                pagerState,
                tabs,
                scope,
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddings ->
            UnitSelectionContent(pagerState, tabs, paddings)
        }
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun UnitSelectionContent(
    pagerState: PagerState,
    tabs: List<UnitSelectionTab>,
    paddings: PaddingValues
) = Column(
    modifier = Modifier.padding(paddings)
) {
    // weight(1f) gives the pager all the height left over after the Spacer below, and each page
    // index selects the matching tab's screen lambda.
    HorizontalPager(
        state = pagerState, modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top
    ) { page ->
        tabs[page].screen()
    }
    // Reserves the navigation bar's height so the bottom of the list is not drawn beneath it.
    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
}

@Composable
private fun UnitsTabContent(
    unitListUiState: ItemListUiState,
    handleUnitListUiEvent: (ItemListAction) -> Unit
) = ItemListScreen(unitListUiState, handleUnitListUiEvent) { unit ->
    UnitListItem(unitListUiState, handleUnitListUiEvent, unit)
}

@Composable
private fun GroupsTabContent(
    unitGroupListUiState: ItemListUiState,
    handleUnitGroupListUiState: (ItemListAction) -> Unit
) = ItemListScreen(unitGroupListUiState, handleUnitGroupListUiState) { group ->
    GroupListItem(unitGroupListUiState, handleUnitGroupListUiState, group)
}

@Composable
private fun UnitListItem(
    unitListUiState: ItemListUiState,
    handleUnitListUiEvent: (ItemListAction) -> Unit,
    unit: ItemModel
) {
    // The checked state is read from the state passed in, using ItemModel equality, rather than
    // being held locally.
    val checked = unitListUiState.selectedItems.contains(unit)
    Item(
        image = {
            unit.iconUrl?.let { url -> GlideImageView(iconUrl = url) }
        },
        title = unit.name,
        selected = checked,
        onClick = { toggleUnitSelection(unitListUiState, unit, handleUnitListUiEvent) },
    )
}

@Composable
private fun GroupListItem(
    unitGroupListUiState: ItemListUiState,
    handleUnitGroupListUiState: (ItemListAction) -> Unit,
    group: ItemModel,
) {
    // The size of the group's unitsIds, passed through formatNumber, fills the placeholder in the
    // units_in_group string; a group with 12 ids gets the formatted 12.
    val subTitle = String.format(
        stringResource(id = R.string.units_in_group),
        formatNumber(group.unitsIds.size)
    )
    val checked = unitGroupListUiState.selectedItems.contains(group)
    SubtitleItem(
        title = group.name,
        subTitle = subTitle,
        isChecked = checked,
        onClick = { toggleGroupSelection(unitGroupListUiState, group, handleUnitGroupListUiState) },
    )
}

private fun toggleUnitSelection(
    unitListUiState: ItemListUiState,
    unit: ItemModel,
    handleUnitListUiEvent: (ItemListAction) -> Unit
) {
    // The choice uses the selectedItems captured at composition: tapping a unit already in the set
    // sends UnselectItem, otherwise SelectItem.
    val action = if (unitListUiState.selectedItems.contains(unit))
        ItemListAction.UnselectItem(unit)
    else ItemListAction.SelectItem(unit)
    handleUnitListUiEvent(action)
}

private fun toggleGroupSelection(
    unitGroupListUiState: ItemListUiState,
    group: ItemModel,
    handleUnitGroupListUiState: (ItemListAction) -> Unit
) {
    // Works the same way as the unit toggle, but against the group list's state and handler.
    val action = if (unitGroupListUiState.selectedItems.contains(group))
        ItemListAction.UnselectItem(group)
    else ItemListAction.SelectItem(group)
    handleUnitGroupListUiState(action)
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SelectUnitsBar(
    onUnitsSelected: (List<ItemModel>) -> Unit,
    unitListUiState: ItemListUiState,
    unitGroupListUiState: ItemListUiState,
    pagerState: PagerState,
    tabs: List<UnitSelectionTab>,
    scope: CoroutineScope
) = AppBar(
    title = stringResource(id = R.string.select_units),
    onNavigationClick = { onSelectUnits(onUnitsSelected, unitListUiState, unitGroupListUiState) },
    windowInsets = AppBarDefaults.topAppBarWindowInsets,
    content = { UnitSelectionTabs(pagerState, tabs, scope) }
)

private fun onSelectUnits(
    onUnitsSelected: (List<ItemModel>) -> Unit,
    unitListUiState: ItemListUiState,
    unitGroupListUiState: ItemListUiState,
) {
    // Units come first and groups follow, with no de-duplication. Groups stay as their own
    // ItemModel entries and are not expanded into their unitsIds. For example, 2 selected units
    // and 1 selected group give a list of 3, with the group last.
    val selectedUnits = mutableListOf<ItemModel>().apply {
        addAll(unitListUiState.selectedItems)
        addAll(unitGroupListUiState.selectedItems)
    }
    onUnitsSelected(selectedUnits)
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun UnitSelectionTabs(
    pagerState: PagerState,
    tabs: List<UnitSelectionTab>,
    scope: CoroutineScope
) = TabRow(selectedTabIndex = pagerState.currentPage) { TabItems(tabs, pagerState, scope) }

@Composable
@OptIn(ExperimentalFoundationApi::class)
private fun TabItems(
    tabs: List<UnitSelectionTab>,
    pagerState: PagerState,
    scope: CoroutineScope
) {
    // Each tab's index is the pager page it scrolls to and the page for which it is shown as
    // selected.
    for ((index, item) in tabs.withIndex()) {
        Tab(selected = pagerState.currentPage == index,
            onClick = { scrollToPage(scope, pagerState, index) },
            text = { TabTitle(item) })
    }
}

private fun scrollToPage(scope: CoroutineScope, pagerState: PagerState, index: Int) {
    // animateScrollToPage is a suspend function, so it runs in a coroutine. Repeated taps each
    // launch a separate coroutine.
    scope.launch {
        pagerState.animateScrollToPage(index)
    }
}

@Composable
private fun TabTitle(item: UnitSelectionTab) = Text(
    text = item.text.uppercase(),
    fontSize = TabTextSize,
    fontWeight = FontWeight.Medium
)
