/*
 * Renders the unit card settings menu: a scaffold with a back-navigating app bar and a column of
 * selection buttons whose descriptions show the current title, subtitle, indicators and sensors,
 * and bottom row choices from UnitCardConfigurationUiState. Each button first sends a
 * UnitCardAction through handleUiEvent and only then navigates with the NavController, so the next
 * screen can read state that the action has already set. A StatelessAction is sent once when the
 * screen enters composition, and a progress indicator is added while the state reports loading.
 */
package app.unitcard.configuration

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.search.AppBar
import app.sensor.LabelMode
import app.sensor.RowPosition
import app.ui.button.AppSelectionButton
import app.ui.divider.AppDivider
import app.ui.progress.AppCircularProgressIndicator
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon_local_1504.R
import theme.AppColors
import theme.AppTheme
import unitcard.configuration.UnitCardAction
import unitcard.configuration.UnitCardConfigurationUiState

@Composable
fun UnitCardSectionListScreen(
    navController: NavController,
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current

    // Keyed on Unit, this effect starts once when the screen enters composition and is not
    // restarted on recomposition, so the action is sent once per visit rather than on every state
    // change.
    LaunchedEffect(Unit) {
        handleUiEvent(UnitCardAction.StatelessAction)
    }

    val scaffoldState = rememberScaffoldState()
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { TopBar(onNavigateBack) },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            ContentColumn(
                uiState,
                handleUiEvent,
                navController,
                context,
                paddingValues,
            )
        },
    )
}

@Composable
private fun TopBar(
    onNavigateBack: () -> Unit,
) {
    AppBar(
        title = stringResource(R.string.unit_view),
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = onNavigateBack,
    )
}

@Composable
private fun ContentColumn(
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
    navController: NavController,
    context: Context,
    paddingValues: PaddingValues,
) {
    Column(modifier = Modifier.padding(paddingValues)) {
        AppDivider(color = AppColors.divider)

        val title = stringResource(R.string.title)
        // The title only labels unit name or driver names; any other mode leaves the button
        // description as an empty string.
        val titleValue = when (uiState.titleType) {
            LabelMode.UNIT_NAME -> stringResource(R.string.unit_name)
            LabelMode.DRIVER_NAMES -> stringResource(R.string.driver_name)
            else -> ""
        }
        AppSelectionButton(
            title = title,
            description = titleValue,
            onClick = {
                onTitleClick(handleUiEvent, navController)
            },
        )

        val subtitle = stringResource(R.string.subtitle)
        // This when is used as a value and has no else branch, so it must name every LabelMode
        // constant; a new constant stops it compiling until a label is added here.
        val subtitleValue = when (uiState.subtitleType) {
            LabelMode.UNIT_NAME -> stringResource(R.string.unit_name)
            LabelMode.GEO_FENCES -> stringResource(R.string.geofences)
            LabelMode.DRIVER_NAMES -> stringResource(R.string.driver_name)
            LabelMode.NONE -> stringResource(R.string.none)
            LabelMode.ADDRESS -> stringResource(R.string.address)
        }
        AppSelectionButton(
            title = subtitle,
            description = subtitleValue,
            onClick = {
                onSubtitleClick(handleUiEvent, navController)
            },
        )

        AppDivider(color = AppColors.divider)

        // The context resolves each indicator type's label resource, while sensors already carry a
        // display name.
        val indicatorNames = uiState.selectedIndicatorTypes.map { context.getString(it.labelRes) }
        val sensorNames = uiState.selectedSensors.map { it.name }
        val indicatorsTitle = stringResource(R.string.indicators_and_sensors)
        // Indicator labels come first, then sensor names, joined with a comma and space; two
        // indicators A and B plus sensor S give "A, B, S", and empty selections give an empty
        // description.
        val indicatorsValue = (indicatorNames + sensorNames).joinToString(", ")
        AppSelectionButton(
            title = indicatorsTitle,
            description = indicatorsValue,
            onClick = {
                onIndicatorsClick(handleUiEvent, navController)
            },
        )

        AppDivider(color = AppColors.divider)

        val bottomRowTitle = stringResource(R.string.bottom_row)
        // Starts empty so that modes other than the three handled below, such as unit or driver
        // names, leave the description blank.
        var bottomRowValue = ""
        when (uiState.bottomRowType) {
            LabelMode.NONE -> {
                bottomRowValue = stringResource(R.string.none)
            }

            LabelMode.ADDRESS -> {
                bottomRowValue = stringResource(R.string.address)
            }

            LabelMode.GEO_FENCES -> {
                bottomRowValue = stringResource(R.string.geofences)
            }

            else -> {}
        }

        AppSelectionButton(
            title = bottomRowTitle,
            description = bottomRowValue,
            onClick = {
                onBottomRowClick(handleUiEvent, navController)
            },
        )
    }

    // The indicator is composed after the column inside the scaffold content, so the buttons stay
    // composed while loading is true.
    if (uiState.loading) {
        AppCircularProgressIndicator()
    }
}

/**
 * The row position is recorded before navigating, so the shared field type selection screen knows
 * which row it edits; title, subtitle and bottom row use the same route and differ only in the
 * RowPosition they send.
 */
private fun onBottomRowClick(
    handleUiEvent: (UnitCardAction) -> Unit,
    navController: NavController,
) {
    handleUiEvent(
        UnitCardAction.SelectUnitCardSection(
            RowPosition.BOTTOM_ROW,
        ),
    )
    navController.navigate("screen_field_type_selection")
}

/**
 * Same order as the bottom row: select the title section first, then open the shared selection
 * route.
 */
private fun onTitleClick(
    handleUiEvent: (UnitCardAction) -> Unit,
    navController: NavController,
) {
    handleUiEvent(
        UnitCardAction.SelectUnitCardSection(
            RowPosition.TITLE,
        ),
    )
    navController.navigate("screen_field_type_selection")
}

/**
 * Selects the subtitle section before opening the same route the title and bottom row use.
 */
private fun onSubtitleClick(
    handleUiEvent: (UnitCardAction) -> Unit,
    navController: NavController,
) {
    handleUiEvent(
        UnitCardAction.SelectUnitCardSection(
            RowPosition.SUBTITLE,
        ),
    )
    navController.navigate("screen_field_type_selection")
}

/**
 * Unlike the other buttons, this sends no section selection; it posts an analytics event built
 * from three strings and then opens a separate indicator and sensor selection route.
 */
private fun onIndicatorsClick(
    handleUiEvent: (UnitCardAction) -> Unit,
    navController: NavController,
) {
    handleUiEvent(
        UnitCardAction.PostAnalytics(
            AnalyticsEvent(
                "indicators_settings_view",
                "source",
                "settings_menu",
            ),
        ),
    )
    navController.navigate("screen_indicator_and_sensor_type_selection")
}
