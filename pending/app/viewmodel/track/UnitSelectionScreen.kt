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
import i8.e0_2
import app.image.GlideImageView
import app.zennobex.ItemListAction
import app.zennobex.ItemListScreen
import app.zennobex.ItemListUiState
import theme.AppTheme
import app.search.AppBar
import app.track2.UnitUiModel
import units.fromRecord

@Composable
fun UnitSelectionScreen(
    navController: e0_2,
    uiState: ItemListUiState,
    handleUiEvent: (ItemListAction) -> Unit,
    onUnitSelected: (UnitUiModel) -> Unit
) {
    val scaffoldState = rememberScaffoldState()

    // Tells the list that the screen has left the composition
    DisposableEffect(Unit) {
        // The Unit key means this effect is never restarted by recomposition, so dispose runs
        // once, when the screen leaves the composition.
        object : DisposableEffectResult {
            override fun dispose() {
                handleUiEvent.invoke(ItemListAction.ScreenClosed)
            }
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.reports_object),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onBackButtonClick = { navController.K() }
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // The list is non-checkable and only asks for units that allow both viewing basic
                // properties and executing reports, as the two access bits are OR-ed into one
                // mask.
                ItemListScreen(
                    uiState = uiState,
                    handleUiEvent = handleUiEvent,
                    isCheckable = false,
                    requestedAccessBit = UnitAccessFlag.VIEW_BASIC_PROPS.bit or UnitAccessFlag.EXEC_REPORTS.bit,
                    emptyDataMessage = R.string.no_units_for_track,
                    itemContent = { item ->
                        val itemTitle: String = item.name
                        val isSelected: Boolean = uiState.selectedItems.contains(item)
                        val leadingContent: @Composable () -> Unit = {
                            item.iconUrl?.let { iconUrl ->
                                GlideImageView(
                                    url = iconUrl,
                                    sizeDp = 24,
                                    isCircle = true
                                )
                            }
                        }
                        Item(
                            leadingContent = leadingContent,
                            itemTitle = itemTitle,
                            isSelected = isSelected,
                            showCheckbox = false,
                            onClick = {
                                if (uiState.selectedItems.contains(item)) {
                                    // Tapping an already selected unit only unselects it and keeps
                                    // the screen open.
                                    handleUiEvent(ItemListAction.UnselectItem(item = item))
                                } else {
                                    handleUiEvent(ItemListAction.SelectItem(item = item, isSingle = false))
                                    // A new selection is first recorded in the list state, then
                                    // converted with fromRecord and handed to the caller.
                                    onUnitSelected.invoke(
                                        fromRecord(item)
                                    )
                                    // Leaves the screen the same way the back button does, so each
                                    // visit picks at most one new unit.
                                    navController.K()
                                }
                            }
                        )
                    }
                )
            }
        }
    )
}
