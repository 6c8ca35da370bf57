/*
 * Shows a full-screen list of units under an app bar whose back arrow pops the navigation stack.
 * The screen keeps no list state of its own: it reads everything from uiState and sends every list
 * event out through handleUiEvent, holding only the scaffold state. Tapping a unit that is not yet
 * selected selects it, hands its UI model to onUnitSelected and closes the screen, while tapping a
 * selected unit only unselects it. Whenever the screen leaves the composition, a ConfirmSelection
 * event is sent.
 */
package app.viewmodel.track

import app.access.UnitAccessFlag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import app.compose.component.Item
import androidx.navigation.NavHostController
import app.image.GlideImageView
import app.zennobex.ItemListAction
import app.zennobex.ItemListScreen
import app.zennobex.ItemListUiState
import theme.AppTheme
import app.search.AppBar
import app.track2.UnitUiModel
import app.track2.toUiModel

@Composable
fun UnitSelectionScreen(
    navController: NavHostController,
    uiState: ItemListUiState,
    handleUiEvent: (ItemListAction) -> Unit,
    onUnitSelected: (UnitUiModel) -> Unit
) {
    // Remembered so the scaffold state survives recomposition instead of being rebuilt on each
    // pass.
    val scaffoldState = rememberScaffoldState()

    // Tells the list that the screen has left the composition
    DisposableEffect(Unit) {
        // Keyed on Unit, the effect is not restarted by recomposition, so dispose runs once per
        // exit, whether the screen closes by the back arrow, system back or the pop after a
        // selection.
        object : DisposableEffectResult {
            override fun dispose() {
                handleUiEvent.invoke(ItemListAction.ConfirmSelection)
            }
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.reports_object),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = { navController.popBackStack() }
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // The access mask is built with a bitwise or, so it carries both the
                // basic-properties view bit and the report-execution bit at once.
                ItemListScreen(
                    uiState = uiState,
                    handleUiEvent = handleUiEvent,
                    enabled = false,
                    accessFlags = UnitAccessFlag.VIEW_BASIC_PROPS.bit or UnitAccessFlag.EXEC_REPORTS.bit,
                    emptyTextResId = R.string.no_units_for_track,
                    item = { item ->
                        val itemTitle: String = item.name
                        val isSelected: Boolean = uiState.selectedItems.contains(item)
                        val leadingContent: @Composable () -> Unit = {
                            item.iconUrl?.let { iconUrl ->
                                GlideImageView(
                                    iconUrl = iconUrl,
                                    iconSize = 24
                                )
                            }
                        }
                        Item(
                            image = leadingContent,
                            title = itemTitle,
                            selected = isSelected,
                            enabled = false,
                            onClick = {
                                if (uiState.selectedItems.contains(item)) {
                                    // Membership is checked against the uiState captured in this
                                    // composition, so a tap on an item already in selectedItems
                                    // only removes it and keeps the screen open.
                                    handleUiEvent(ItemListAction.UnselectItem(item = item))
                                } else {
                                    // SelectItem is sent before the pop below, and the pop
                                    // triggers the dispose above, so the list sees SelectItem
                                    // first and ConfirmSelection after it.
                                    handleUiEvent(ItemListAction.SelectItem(item = item, multipleSelection = true))
                                    onUnitSelected.invoke(
                                        item.toUiModel()
                                    )
                                    // Closing right after one pick means each visit to this screen
                                    // adds one unit, even though multipleSelection is true.
                                    navController.popBackStack()
                                }
                            }
                        )
                    }
                )
            }
        }
    )
}
