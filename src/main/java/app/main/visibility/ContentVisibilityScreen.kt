/*
 * Builds the Compose screen where the user picks which units or groups are shown. It also sets the
 * mode that generates the work list. Every user action is turned into a ContentVisibilityEvent and
 * passed up through handleUiEvent. The screen itself holds no state: it redraws from whatever
 * ContentVisibilityUiState it is given. Navigation and hiding the keyboard are left to callback
 * lambdas, except that leaving the screen can also be driven by the navigateBack flag in the
 * state.
 */
package app.main.visibility

import android.view.MotionEvent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TriStateCheckbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon_local_1504.R

import androidx.compose.material.icons.filled.Close

import app.search.AppBar
import app.search.AppSearchOnPrimaryBar
import app.ui.checkbox.AppCheckbox
import app.ui.divider.AppDivider
import app.image.GlideImageView
import app.compose.component.EmptyListHintBox
import app.compose.component.TitleSubtitleItem
import app.ui.progress.AppCircularProgressIndicator
import app.ui.spacer.AppSpacer
import app.ui.theme.AppTextStyles
import theme.AppTheme
import app.ui.theme.checkboxSpacing
import app.ui.theme.checkmarkColor
import app.ui.theme.disabledControlColor
import app.ui.theme.headerDividerHeight
import app.ui.theme.itemSpacing
import app.ui.theme.searchBarBottomPadding
import app.ui.theme.spacingMedium
import app.ui.theme.unitItemEndPadding
import app.ui.theme.unitItemHeight

@Composable
fun ContentVisibilityScreen(
    uiState: ContentVisibilityUiState,
    handleUiEvent: (ContentVisibilityEvent) -> Unit,
    navigateBack: () -> Unit,
    onSelectModeClick: () -> Unit,
    onHideKeyBoard: () -> Unit
) {
    // Keyed on Unit, so the search text is cleared once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(ContentVisibilityEvent.ClearSearchText)
    }
    // Runs again whenever the flag changes. Only a true value triggers navigation, so a false or
    // null flag leaves the screen open.
    LaunchedEffect(uiState.navigateBack) {
        if (uiState.navigateBack == true) {
            navigateBack()
        }
    }

    val backgroundColor = AppTheme.colors.background
    Scaffold(
        topBar = { TopBar(uiState, handleUiEvent, navigateBack) },
        backgroundColor = backgroundColor
    ) { paddingValues ->
        ScreenContent(uiState, onHideKeyBoard, handleUiEvent, onSelectModeClick, paddingValues)
    }
}

/**
 * Lays out the search row, the mode row and the item list in one column. The loading spinner or
 * the empty-list hint is drawn afterwards.
 */
@Composable
private fun ScreenContent(
    uiState: ContentVisibilityUiState,
    onHideKeyBoard: () -> Unit,
    handleUiEvent: (ContentVisibilityEvent) -> Unit,
    onSelectModeClick: () -> Unit,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier
            .padding(paddingValues)
            .background(AppTheme.colors.background)
    ) {
        // The search field and the select-all checkbox sit on the primary-colour surface, with an
        // elevation of 18 dp.
        Surface(color = AppTheme.colors.primary, elevation = 18.dp) {
            SearchAndToggleRow(uiState, handleUiEvent)
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(headerDividerHeight)
                .background(Color.White)
        )
        // NOT_SET and ALL share one label. The when has no else branch, so a new MonitoringMode
        // value needs its own branch here.
        val modeStringRes = when (uiState.monitoringMode) {
            MonitoringMode.NOT_SET, MonitoringMode.ALL -> R.string.show_all
            MonitoringMode.WEB -> R.string.synchronize_with_web
            MonitoringMode.MANUAL -> R.string.configure_manually
        }
        // The Boolean that the item passes in is ignored, so every click on this row simply calls
        // onSelectModeClick.
        TitleSubtitleItem(
            stringResource(R.string.work_list_generation_mode),
            stringResource(modeStringRes),
            { onSelectModeToggled(onSelectModeClick, it) }
        )
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(spacingMedium)
                .background(Color.White)
        )

        buildUnitList(uiState, handleUiEvent, onHideKeyBoard)
    }

    // These are emitted after the Column, as its siblings rather than inside it. Loading wins over
    // the empty hint, so an empty list shows no hint while uiState.loading is true.
    if (uiState.loading) {
        AppCircularProgressIndicator()
    } else if (uiState.shownItems.isEmpty()) {
        EmptyListHintBox(stringResource(R.string.no_objects_in_list))
    }
}

@Composable
private fun SearchAndToggleRow(
    uiState: ContentVisibilityUiState,
    handleUiEvent: (ContentVisibilityEvent) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = searchBarBottomPadding, start = spacingMedium, end = spacingMedium)
    ) {
        // Weight 1f lets the search field take all the width left over by the spacer and the 24 dp
        // checkbox.
        AppSearchOnPrimaryBar(
            modifier = Modifier.weight(1f),
            value = uiState.searchText,
            onValueChange = { onSearchChanged(handleUiEvent, it) },
            onFocus = { sendDismissEvent(handleUiEvent) }
        )

        AppSpacer(width = itemSpacing)
        // The select-all box is disabled in WEB mode, matching the per-row checkboxes, which are
        // disabled in that mode too.
        TriStateCheckbox(
            modifier = Modifier
                .height(24.dp)
                .width(24.dp)
                .padding(top = 16.dp),
            enabled = uiState.monitoringMode != MonitoringMode.WEB,
            colors = AppCheckboxColors(
                checkmarkColor,
                Color.Gray,
                Color.Gray,
                Color.Gray,
                disabledControlColor,
                disabledControlColor,
                Color.Gray.copy(alpha = ContentAlpha.disabled),
                Color.Gray,
                Color.Gray,
                disabledControlColor,
                Color.Gray.copy(alpha = ContentAlpha.disabled)
            ),
            state = when (uiState.areAllUnitsSelected) {
                // areAllUnitsSelected is a nullable Boolean. null stands for a partial selection
                // and is drawn as the indeterminate dash.
                true -> ToggleableState.On
                false -> ToggleableState.Off
                null -> ToggleableState.Indeterminate
            },
            onClick = { onToggleChanged(uiState, handleUiEvent) }
        )
    }
}

/**
 * Called when the search field gains focus. Despite the function's name, it sends ApplyChanges.
 */
private fun sendDismissEvent(handleUiEvent: (ContentVisibilityEvent) -> Unit) {
    handleUiEvent(ContentVisibilityEvent.ApplyChanges)
}

/**
 * Only a fully selected list (true) is cleared. Off (false) and partial (null) both send
 * SelectAllItems, so tapping a box showing the dash selects every item rather than clearing them.
 */
private fun onToggleChanged(
    uiState: ContentVisibilityUiState,
    handleUiEvent: (ContentVisibilityEvent) -> Unit
) {
    val areAllSelected = uiState.areAllUnitsSelected
    handleUiEvent(
        if (areAllSelected == true) {
            ContentVisibilityEvent.UnselectAllItems
        } else {
            ContentVisibilityEvent.SelectAllItems
        }
    )
}

private fun onSearchChanged(
    handleUiEvent: (ContentVisibilityEvent) -> Unit,
    text: String
) {
    // Every keystroke is forwarded as-is; any filtering is left to the event handler.
    handleUiEvent(ContentVisibilityEvent.EnterSearchText(text))
}

private fun onSelectModeToggled(
    onSelectModeClick: () -> Unit,
    checked: Boolean
) {
    // The checked argument is accepted but never read.
    onSelectModeClick()
}

@Composable
private fun buildUnitList(
    uiState: ContentVisibilityUiState,
    handleUiEvent: (ContentVisibilityEvent) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    // No item keys are given, so rows are tracked by their position in uiState.shownItems.
    LazyColumn {
        // Each row gets the whole uiState so it can look up its own selection. Its trailing click
        // lambda only hides the keyboard.
        items(uiState.shownItems) { unit ->
            UnitItem(
                uiState = uiState,
                group = unit,
                onEvent = handleUiEvent,
                isCheckboxVisible = uiState.monitoringMode != MonitoringMode.WEB
            ) { onHideKeyBoard() }
        }
    }
}

@Composable
private fun TopBar(
    uiState: ContentVisibilityUiState, handleUiEvent: (ContentVisibilityEvent) -> Unit, navigateBack: () -> Unit
) {
    // The title switches between the units and groups strings according to uiState.isUnits.
    AppBar(
        if (uiState.isUnits) stringResource(R.string.select_units) else stringResource(R.string.select_groups),
        elevation = 0.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = {
            handleUiEvent(ContentVisibilityEvent.NavigateBack)
        },
        actions = {
            // The close action shows only once the mode or the selection has changed.
            if (uiState.isModeChanged || uiState.isItemsChanged) {
                // The close icon calls navigateBack directly and sends no event. The navigation
                // icon instead sends NavigateBack through handleUiEvent.
                IconButton(onClick = { navigateBack() }) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(R.string.uikit_button_close))
                }
            }
        },
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun UnitItem(
    modifier: Modifier = Modifier,
    uiState: ContentVisibilityUiState,
    group: GroupItem,
    onEvent: (ContentVisibilityEvent) -> Unit,
    isCheckboxVisible: Boolean = true,
    onClick: () -> Unit
) {
    // Tapping the row and ticking the checkbox both end in the same SelectItem or UnselectItem
    // events, so either one toggles the item.
    Column(
        modifier = modifier
            .background(AppTheme.colors.itemBackground)
            .clickable {
                // A row that cannot be toggled (WEB mode) ignores taps for selection. The current
                // state is read from selectedItems by group.id, so a tap on a selected item sends
                // UnselectItem.
                if (isCheckboxVisible) {
                    onEvent(
                        if (uiState.selectedItems.contains(group.id)) ContentVisibilityEvent.UnselectItem(group)
                        else ContentVisibilityEvent.SelectItem(group)
                    )
                }
            }
            // Reports every touch-down; the touch is consumed when the item cannot be toggled.
            .pointerInteropFilter { motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // Fires on each touch-down, whether or not the row can be toggled. It is what
                    // hides the keyboard when the user touches the list.
                    onClick()
                    if (!isCheckboxVisible) return@pointerInteropFilter true
                }
                // Any other action, and a touch-down on a toggleable row, returns false, so the
                // filter does not claim the event.
                false
            }
    ) {
        Row(
            modifier = Modifier
                .height(unitItemHeight)
                .padding(start = spacingMedium, end = unitItemEndPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null iconUrl is passed on as an empty string. The icon is drawn disabled when the
            // row cannot be toggled.
            GlideImageView(iconUrl = group.iconUrl ?: "",
                iconSize = 24,
                isEnabled = isCheckboxVisible)

            AppSpacer(width = itemSpacing)
            // Weight 1f with a single line and ellipsis keeps long names from pushing the checkbox
            // off the row. Non-toggleable rows use the secondary text colour.
            Text(
                text = group.name,
                modifier = Modifier.weight(1f),
                style = AppTextStyles.body,
                color = if (isCheckboxVisible) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            AppSpacer(width = checkboxSpacing)
            // Selection is looked up by group.id in the state, not kept on the item, so a row
            // always reflects uiState.selectedItems.
            val isSelected = uiState.selectedItems.contains(group.id)
            AppCheckbox(
                checked = isSelected,
                enabled = isCheckboxVisible,
                onCheckedChange = { checked -> onCheckedChange(group, onEvent, checked) })
        }

        AppDivider()
    }
}

/**
 * Maps the checkbox's new value to an event: checked true sends SelectItem, checked false sends
 * UnselectItem.
 */
private fun onCheckedChange(
    group: GroupItem, onEvent: (ContentVisibilityEvent) -> Unit, checked: Boolean
) {
    onEvent(if (checked) ContentVisibilityEvent.SelectItem(group) else ContentVisibilityEvent.UnselectItem(group))
}
