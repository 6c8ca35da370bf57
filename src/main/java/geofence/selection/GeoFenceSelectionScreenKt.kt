/*
 * Shows a searchable list of geofences and geofence groups that the user can select, backed by
 * GeoFenceSelectionViewModel. The screen collects the view model's UI state once and passes that
 * State object to the top bar, the search row and the list builder, each of which reads its
 * current value. Every user action goes back to the view model as an AccountListUiEvent through
 * onUiEvent, and a Load event is sent when the screen first enters composition. Scrolling the list
 * calls onHideKeyBoard, and the top bar's navigation click turns the current selection into
 * GeoFence2 values and passes them to onGeoFencesSelected.
 */
package geofence.selection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import app.ui.checkbox.AppTriStateCheckbox
import com.jalberix.wialon_local_1504.R
import app.ui.spacer.HorizontalSpacer
import app.ui.divider.AppDivider
import app.notification.geofence.GeoFenceControlParameters
import geofenceitems.GroupItem
import geofenceitems.UserItem
import app.compose.component.EmptyListHintBox
import app.ui.progress.AppCircularProgressIndicator
import app.textfield.AppSearchTextField
import theme.AppTheme
import theme.paddingEnd
import theme.paddingStart
import theme.paddingVertical
import theme.rowSpacing
import app.search.AppBar

@Composable
fun GeoFenceSelectionScreen(
    viewModel: GeoFenceSelectionViewModel,
    onGeoFencesSelected: (List<GeoFenceControlParameters.GeoFence2>) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    // Passing the State object rather than its value lets each child read uiState.value when it
    // needs it.
    val uiState = viewModel.uiState.collectAsState()
    val scaffoldState = rememberScaffoldState()
    //hide keyboard whet user scroll screen
    val nestedScrollConnection = remember {
        // remember keeps a single connection across recompositions, so it keeps calling the
        // onHideKeyBoard lambda from the first composition.
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                onHideKeyBoard()
                // Returning Offset.Zero consumes none of the scroll delta, so the list still
                // scrolls normally while the keyboard is hidden on each delta.
                return Offset.Zero
            }
        }
    }
    // Keyed on Unit, Load is sent once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.onUiEvent(AccountListUiEvent.Load)
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { GeoFenceSelectionTopBar(uiState, onGeoFencesSelected = onGeoFencesSelected) },
        backgroundColor = AppTheme.colors.background
    ) { paddingValues ->
        Content(
            uiState = uiState,
            nestedScrollConnection = nestedScrollConnection,
            viewModel = viewModel,
            onHideKeyBoard = onHideKeyBoard,
            paddingValues = paddingValues
        )
    }
}

@Composable
private fun Content(
    uiState: State<GeoFenceSelectionUiState>,
    nestedScrollConnection: NestedScrollConnection,
    viewModel: GeoFenceSelectionViewModel,
    onHideKeyBoard: () -> Unit,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(paddingValues)
    ) {
        Box(modifier = Modifier.background(AppTheme.colors.background)) {
            Row(
                modifier = Modifier.padding(
                    start = paddingStart,
                    top = paddingVertical,
                    end = paddingEnd,
                    bottom = paddingVertical
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppSearchTextField(
                    modifier = Modifier.weight(1f),
                    value = uiState.value.searchText,
                    onValueChange = { onSearchChanged(viewModel, it) },
                    onFocus = { onSearchFocused(viewModel) }
                )
                HorizontalSpacer(width = rowSpacing)
                AppTriStateCheckbox(
                    state = when (uiState.value.areAllGeoFencesSelected) {
                        true -> ToggleableState.On
                        false -> ToggleableState.Off
                        null -> ToggleableState.Indeterminate
                    },
                    onClick = { onSelectAllChanged(uiState, viewModel) }
                )
            }
        }
        AppDivider()
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .nestedScroll(nestedScrollConnection),
            content = { buildGeoFenceList(uiState, viewModel, onHideKeyBoard, this) }
        )
        Spacer(modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
    }
    // The progress indicator and the empty hint are emitted after the Column, so they are drawn
    // over the list area instead of replacing it. The empty hint appears only when loading has
    // finished and the shown list is empty.
    if (uiState.value.loading) {
        AppCircularProgressIndicator()
    } else {
        if (uiState.value.shownGeoFences.isEmpty()) {
            EmptyListHintBox(hint = stringResource(R.string.no_objects_in_list))
        }
    }
}

/**
 * Off (false) and Indeterminate (null) both send SelectAll, and only On (true) sends DeselectAll.
 * So tapping a partly selected checkbox selects everything rather than clearing it.
 */
private fun onSelectAllChanged(uiState: State<GeoFenceSelectionUiState>, viewModel: GeoFenceSelectionViewModel) {
    val state = uiState.value.areAllGeoFencesSelected
    viewModel.onUiEvent(
        if (state == false || state == null)
            AccountListUiEvent.SelectAll else AccountListUiEvent.DeselectAll
    )
}

/**
 * Every keystroke becomes its own EnterSearchText event carrying the full field text.
 */
private fun onSearchChanged(viewModel: GeoFenceSelectionViewModel, text: String) {
    viewModel.onUiEvent(AccountListUiEvent.EnterSearchText(text))
}

private fun onSearchFocused(viewModel: GeoFenceSelectionViewModel) {
    viewModel.onUiEvent(AccountListUiEvent.Search)
}

/**
 * Receives the LazyListScope as a parameter because it is called from the LazyColumn content
 * lambda with this.
 */
private fun buildGeoFenceList(
    uiState: State<GeoFenceSelectionUiState>,
    viewModel: GeoFenceSelectionViewModel,
    onHideKeyBoard: () -> Unit,
    lazyListScope: LazyListScope
) {
    val list = uiState.value.shownGeoFences
    // items is called without a key, so rows are identified by their position in shownGeoFences.
    lazyListScope.items(list) { listItem ->
        when (listItem) {
            is GeoFenceSelectionUiState.GeoFenceUiModel -> UserItem(
                context = uiState.value,
                geoFence2 = listItem,
                onEvent = viewModel::onUiEvent, onHideKeyBoard = onHideKeyBoard
            )

            is GeoFenceSelectionUiState.GeoFenceGroupUiModel -> GroupItem(
                context = uiState.value,
                geoFenceGroup = listItem,
                onEvent = viewModel::onUiEvent,
                onHideKeyBoard = onHideKeyBoard
            )
        }
    }
}

@Composable
private fun GeoFenceSelectionTopBar(
    uiState: State<GeoFenceSelectionUiState>,
    onGeoFencesSelected: (List<GeoFenceControlParameters.GeoFence2>) -> Unit
) {
    AppBar(
        title = stringResource(R.string.select_geofences),
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = { onSelectionConfirmed(uiState, onGeoFencesSelected) },
    )
}

/**
 * Reads selectedGeoFences at the moment of the click. Each entry becomes GeoFence2(resourceId, id,
 * flag), where the flag is true only for a GeoFenceGroupUiModel. For example, one selected fence
 * and one selected group give two entries with flags false and true. An empty selection calls the
 * callback with an empty list.
 */
private fun onSelectionConfirmed(
    uiState: State<GeoFenceSelectionUiState>,
    onGeoFencesSelected: (List<GeoFenceControlParameters.GeoFence2>) -> Unit
) {
    onGeoFencesSelected.invoke(
        uiState.value.selectedGeoFences.map {
            GeoFenceControlParameters.GeoFence2(
                it.resourceId,
                it.id,
                it is GeoFenceSelectionUiState.GeoFenceGroupUiModel
            )
        }
    )
}
