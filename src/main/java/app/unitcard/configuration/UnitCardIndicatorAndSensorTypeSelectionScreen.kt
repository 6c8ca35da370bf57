/*
 * Builds a screen where the user switches indicator types and sensors on or off for a unit card,
 * with a search field above the list. The public screen composable holds the snackbar visibility
 * flag and a coroutine scope. It passes them, with the ui state and event handler, down through
 * UnitCardScreenContent into LazyColumnContent, which emits one IndicatorAndSensorItem row per
 * shown indicator or sensor. Toggles and search edits reach the state only as UnitCardAction
 * values sent through handleUiEvent, and switch positions are read back from uiState, so a row
 * changes only after that state is updated.
 */
package app.unitcard.configuration

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.jalberix.wialon_local_1504.R
import app.ui.divider.AppTextDivider
import theme.AppColors
import theme.AppTheme
import unitcard.configuration.UnitCardConfigurationUiState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.search.AppBar
import app.search.AppSearchOnPrimaryBar
import app.ui.divider.AppDivider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColorDefaults
import theme.AppTypography
import unitcard.configuration.UnitCardAction
import androidx.compose.foundation.lazy.LazyItemScope

/**
 * Each composable is stored as a lambda value, so the same instance can be passed directly as the
 * content of item() or Snackbar instead of a new lambda being written at each call site.
 */
internal object UnitCardIndicatorAndSensorTypeSelectionScreen {
    val indicatorsHeader: @Composable LazyItemScope.() -> Unit = {
        AppTextDivider(
            text = stringResource(id = R.string.indicators)
        )
    }

    /**
     * Placed between the indicator and sensor sections whenever uiState.tooManyUnits is true; it
     * has no bottom padding, so the sensors header sits directly below it.
     */
    val tooManySensorsMessage: @Composable LazyItemScope.() -> Unit = {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    PaddingValues(
                        start = AppColors.defaultPadding,
                        top = AppColors.defaultPadding,
                        end = AppColors.defaultPadding
                    )
                ),
            text = stringResource(id = R.string.too_many_sensors),
            color = AppTheme.colors.secondaryText,
            fontSize = AppColors.defaultTextSize,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left
        )
    }

    val sensorsHeader: @Composable LazyItemScope.() -> Unit = {
        AppTextDivider(
            text = stringResource(id = R.string.sensors)
        )
    }

    val maxSensorsMessage: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.you_can_select_no_more_than_10_sensors)
        )
    }

    /**
     * Renders the whole screen with a default UnitCardConfigurationUiState and handlers that do
     * nothing, so toggles and search input have no effect here.
     */
    val selectionButton: @Composable () -> Unit = {
        UnitCardIndicatorAndSensorTypeSelectionScreen(
            uiState = UnitCardConfigurationUiState(),
            handleUiEvent = {

            },
            onNavigateBack = {

            }
        )
    }
}

/**
 * One toggle row followed by a divider. The switch is fully controlled: it shows the given checked
 * value and only reports the requested new value through onCheckedChange, so the row stays as it
 * was unless the caller changes the state it reads from.
 */
@Composable
private fun IndicatorAndSensorItem(
    text: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = modifier
            .background(AppTheme.colors.itemBackground)
            .fillMaxWidth()
            .height(AppColors.itemHeight),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the switch leaves free, which keeps the switch
        // at the end of the row even for long names.
        Text(
            text = text,
            modifier = Modifier
                .padding(start = AppColors.contentPadding)
                .weight(1f),
            color = AppTheme.colors.textPrimary,
            textAlign = TextAlign.Start,
            style = AppTypography.body
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.padding(end = AppColors.contentPadding),
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppTheme.colors.accent,
                checkedTrackColor = AppTheme.colors.accent,
                uncheckedThumbColor = AppColorDefaults.uncheckedThumb,
                uncheckedTrackColor = AppTheme.colors.textPrimary
            )
        )
    }

    AppDivider()
}

@Composable
fun UnitCardIndicatorAndSensorTypeSelectionScreen(
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
    onNavigateBack: () -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    // Visibility of the sensor-limit hint is kept here rather than in uiState, so it belongs to
    // this composition and starts false again each time the screen is composed anew.
    val showMaxSensors = remember { mutableStateOf(false) }
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so the
    // hint timer does not outlive the screen.
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, this runs once each time the screen enters composition and asks for an empty
    // search text.
    LaunchedEffect(Unit) {
        handleUiEvent(UnitCardAction.EnterSearchText(""))
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { TopBarTitle(onNavigateBack) },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues: PaddingValues ->
            UnitCardScreenContent(uiState, handleUiEvent, scope, showMaxSensors, paddingValues)
        }
    )

    // The hint is drawn as a plain Snackbar after the Scaffold rather than through the snackbar
    // host of scaffoldState, so its appearance and removal follow showMaxSensors alone.
    if (showMaxSensors.value) {
        Snackbar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = AppColorDefaults.snackbarBackground,
            content = UnitCardIndicatorAndSensorTypeSelectionScreen.maxSensorsMessage
        )
    }
}

@Composable
private fun UnitCardScreenContent(
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
    scope: CoroutineScope,
    showMaxSensors: MutableState<Boolean>,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier.padding(paddingValues)
    ) {
        // The top bar is drawn with zero elevation, while this Surface in the same primary color
        // carries the app bar elevation, so the title and search field look like one raised bar.
        Surface(
            color = AppTheme.colors.primary,
            elevation = AppBarDefaults.TopAppBarElevation,
            content = { SearchBar(uiState, handleUiEvent) }
        )
        LazyColumn(
            content = { LazyColumnContent(uiState, handleUiEvent, scope, showMaxSensors) }
        )
        // Shown below the list only when both filtered lists are empty; the tooManyUnits message
        // can still appear in the list above it.
        if (uiState.shownIndicators.isEmpty() && uiState.shownSensors.isEmpty()) {
            Text(
                text = stringResource(id = R.string.no_indicators_or_sensors_found),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        PaddingValues(
                            start = AppColors.contentPadding,
                            top = 64.dp,
                            end = AppColors.contentPadding
                        )
                    ),
                color = AppTheme.colors.textSecondary,
                fontSize = AppColors.bodyTextSize,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Adds list entries in a fixed order: indicators header and rows, then the too-many message, then
 * sensors header and rows. A header is added only when its list is non-empty. An indicator counts
 * as checked when its type is in selectedIndicatorTypes, while sensors are matched as whole
 * objects in selectedSensors, so that check relies on the sensor type's equality.
 */
private fun LazyListScope.LazyColumnContent(
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
    scope: CoroutineScope,
    showMaxSensors: MutableState<Boolean>
) {
    if (uiState.shownIndicators.isNotEmpty()) {
        item(content = UnitCardIndicatorAndSensorTypeSelectionScreen.indicatorsHeader)
        items(uiState.shownIndicators) { indicator ->
            val name = indicator.name
            val checked = uiState.selectedIndicatorTypes.contains(indicator.type)
            IndicatorAndSensorItem(
                text = name,
                checked = checked,
                onCheckedChange = { isOn ->
                    handleUiEvent(
                        if (isOn) UnitCardAction.SelectIndicator(indicator.type)
                        else UnitCardAction.UnselectIndicator(indicator.type)
                    )
                }
            )
        }
    }
    if (uiState.tooManyUnits) item(content = UnitCardIndicatorAndSensorTypeSelectionScreen.tooManySensorsMessage)
    if (uiState.shownSensors.isNotEmpty()) {
        item(content = UnitCardIndicatorAndSensorTypeSelectionScreen.sensorsHeader)
        items(uiState.shownSensors) { sensor ->
            val name = sensor.name
            val checked = uiState.selectedSensors.contains(sensor)
            IndicatorAndSensorItem(
                text = name,
                checked = checked,
                onCheckedChange = { isOn ->
                    // At most 10 sensors can be selected; otherwise the hint is shown for 2 seconds
                    if (isOn && uiState.selectedSensors.size == 10) {
                        // The flag check stops repeated taps from starting more timers: while the
                        // hint is visible, further blocked taps do nothing, so it hides 2 seconds
                        // after the first one. No action is sent in this branch, so the switch
                        // stays off because checked still comes from selectedSensors.
                        if (!showMaxSensors.value) {
                            showMaxSensors.value = true
                            scope.launch {
                                delay(2000L)
                                showMaxSensors.value = false
                            }
                        }
                    } else {
                        // Reached for every switch-off and for a switch-on while the selection is
                        // not at 10; for example, with 10 selected, turning one off sends
                        // UnselectSensor and frees a slot for the next switch-on.
                        handleUiEvent(
                            if (isOn) UnitCardAction.SelectSensor(sensor)
                            else UnitCardAction.UnselectSensor(sensor)
                        )
                    }
                }
            )
        }
    }
}

@Composable
private fun SearchBar(
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppColors.contentPadding,
                end = AppColors.contentPadding,
                bottom = AppColors.verticalPadding
            )
    ) {
        // Each edit is sent as EnterSearchText with the full current text, and the field displays
        // uiState.searchText, so what it shows depends on that action updating the state.
        AppSearchOnPrimaryBar(
            Modifier,
            uiState.searchText,
            { handleUiEvent(UnitCardAction.EnterSearchText(it)) },
            {}
        )
    }
}

@Composable
private fun TopBarTitle(onNavigateBack: () -> Unit) {
    // Back navigation is handed straight to onNavigateBack.
    AppBar(
        title = stringResource(R.string.indicators_and_sensors),
        elevation = 0.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = onNavigateBack
    )
}
