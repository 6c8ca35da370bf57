/*
 * Builds a screen for picking a parameter, with a search field, a list of suggested parameter
 * names and a check button in the top bar that submits the choice. The view model's state flow is
 * collected into uiState and passed down to the top bar, the content and the list rows, while user
 * input goes back to the view model as UiEvent values. isSearchActive is shared by the text field
 * and the submit logic: a rejected submit sets it false, which shows the field as an error, and
 * the next edit sets it true again. A load request is sent once when the screen enters
 * composition.
 */
package garveTro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_local_1504.R
import notification.flow.component.ItemParameter
import app.compose.component.EmptyListHintBox
import app.search.AppBar
import app.ui.progress.AppCircularProgressIndicator
import app.ui.spacer.VerticalSpacer
import app.textfield.AppTextField
import theme.AppColors
import theme.AppTheme
import theme.AppTypography

@Composable
fun ParametersScreen(
    viewModel: ParametersViewModel,
    onParameterSelected: (String) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    val uiState by viewModel.state.collectAsState()
    val scaffoldState = rememberScaffoldState()
    // Starts true so the field is not shown as an error before anything has been submitted.
    val isSearchActive = remember { mutableStateOf<Boolean>(true) }

    // Hides the keyboard as soon as the list starts scrolling.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // This runs before every scroll delta, so a single drag can call onHideKeyBoard
                // many times.
                onHideKeyBoard()
                // Returning Offset.Zero consumes none of the scroll, so the list still scrolls
                // normally.
                return Offset.Zero
            }
        }
    }

    // With the key Unit this runs once when the screen enters composition, and recompositions do
    // not send the load request again.
    LaunchedEffect(Unit) {
        viewModel.onUiEvent(UiEvent.LoadRequested)
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopBar(
                uiState = uiState,
                onParameterSelected = onParameterSelected,
                isSearchActive = isSearchActive
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            ScreenContent(
                uiState = uiState,
                isSearchActive = isSearchActive,
                viewModel = viewModel,
                nestedScrollConnection = nestedScrollConnection,
                onHideKeyBoard = onHideKeyBoard,
                onParameterSelected = onParameterSelected,
                paddingValues = paddingValues
            )
        }
    )
}

@Composable
private fun ScreenContent(
    uiState: ParametersUiState,
    isSearchActive: MutableState<Boolean>,
    viewModel: ParametersViewModel,
    nestedScrollConnection: NestedScrollConnection,
    onHideKeyBoard: () -> Unit,
    onParameterSelected: (String) -> Unit,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(paddingValues = paddingValues)
            .background(AppTheme.colors.background)
    ) {
        VerticalSpacer(height = AppColors.contentTopSpacing)
        AppTextField(
            value = uiState.searchText,
            onValueChange = { newText ->
                isSearchActive.value = true
                viewModel.onUiEvent(UiEvent.SearchChanged(newText))
            },
            label = stringResource(R.string.enter_parameter_name),
            isError = !isSearchActive.value,
            showClearIcon = true,
        )
        // The section title and its spacing appear only when there are names to list.
        if (uiState.shownParameters.isNotEmpty()) {
            Text(
                modifier = Modifier.padding(
                    start = AppColors.horizontalPadding,
                    end = AppColors.horizontalPadding
                ),
                text = stringResource(R.string.recomendation_parameters),
                color = AppTheme.colors.text,
                fontWeight = FontWeight.Bold,
                style = AppTypography.sectionTitle
            )
            VerticalSpacer(height = AppColors.sectionSpacing)
        }

        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .nestedScroll(nestedScrollConnection),
        ) {
            buildParameterList(
                uiState = uiState,
                onHideKeyBoard = onHideKeyBoard,
                onParameterSelected = onParameterSelected
            )
        }
        // Adds space equal to the navigation bar inset so the last rows are not drawn under the
        // system bar.
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
    }
    // The spinner takes priority, so an empty list during loading shows no empty hint. Both sit
    // outside the Column.
    if (uiState.loading) {
        AppCircularProgressIndicator()
    } else if (uiState.shownParameters.isEmpty()) {
        EmptyListHintBox(hint = stringResource(R.string.no_parameters_in_list))
    }
}

/**
 * Adds one row per string in shownParameters. No key is given, so rows are identified by their
 * position.
 */
fun LazyListScope.buildParameterList(
    uiState: ParametersUiState,
    onHideKeyBoard: () -> Unit,
    onParameterSelected: (String) -> Unit
) {

    items(
        items = uiState.shownParameters,
        itemContent = { item ->
            ItemParameter(
                uiState = uiState,
                parameter = item,
                onClick = remember(
                    onHideKeyBoard,
                    onParameterSelected,
                    item
                ) { { onHideKeyBoard(); onParameterSelected(item) } }
            )
        }

    )
}

/**
 * Decides what the check button submits. For example, "speed" is selected as typed, while "a b" or
 * "   " keeps the screen open and marks the field as an error. With empty text, a non-empty
 * selectedParameter "fuel" is reported, and if both are empty an empty string is reported.
 */
private fun submitSearchText(
    uiState: ParametersUiState,
    isSearchActive: MutableState<Boolean>,
    onParameterSelected: (String) -> Unit
) {
    val currentText = uiState.searchText
    val currentParameter = uiState.selectedParameter

    if (currentText.isNotEmpty()) {
        // The outer check already ruled out empty text, so this rejects text that is only
        // whitespace or that contains a space character.
        if (!currentText.isBlank() and !currentText.contains(" ")) {
            onParameterSelected(currentText)
        } else {
            isSearchActive.value = false
        }
    } else if (currentParameter.isNotEmpty()) {
        onParameterSelected(currentParameter)
    } else
        onParameterSelected("")

}

@Composable
private fun TopBar(
    uiState: ParametersUiState,
    onParameterSelected: (String) -> Unit,
    isSearchActive: MutableState<Boolean>
) {
    AppBar(
        title = stringResource(id = R.string.parameter),
        navigationIcon = Icons.Filled.Check,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = {
            submitSearchText(uiState, isSearchActive, onParameterSelected)
        }
    )
}
