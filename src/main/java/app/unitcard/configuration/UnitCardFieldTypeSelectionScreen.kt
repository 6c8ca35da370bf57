/*
 * Shows a picker for which label mode fills one section of a unit card: the title, the subtitle or
 * the bottom row. The section comes from uiState.selectedUnitCardSection, which sets both the app
 * bar title and the list of options shown. A tap on an option sends a UnitCardAction through
 * handleUiEvent and then pops the back stack, so one pick closes the screen. The highlighted
 * option is read from the current titleType, subtitleType or bottomRowType, so the screen keeps no
 * selection state of its own.
 */
package app.unitcard.configuration

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import app.ui.divider.AppDivider
import app.compose.component.AppSelector
import app.search.AppBar
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.DividerColor
import unitcard.configuration.UnitCardAction
import unitcard.configuration.UnitCardConfigurationUiState
import app.sensor.LabelMode
import app.sensor.RowPosition

/**
 * Screen entry point; it recomposes from whatever uiState the caller passes, and every change goes
 * back out through handleUiEvent.
 */
@Composable
fun UnitCardFieldTypeSelectionScreen(
    navController: NavHostController,
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
) {
    // Remembered so the same scaffold state survives recomposition; in this code it is only handed
    // to the Scaffold.
    val scaffoldState: ScaffoldState = rememberScaffoldState()

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopBarTitle(
                uiState = uiState,
                navController = navController
            )
        }, backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            SelectionContent(
                uiState = uiState,
                handleUiEvent = handleUiEvent,
                navController = navController,
                paddingValues = paddingValues
            )
        }
    )
}

/**
 * Titles the bar after the section being edited; the back arrow pops the screen without sending
 * any action, so the stored choice stays as it was.
 */
@Composable
private fun TopBarTitle(uiState: UnitCardConfigurationUiState, navController: NavHostController) {
    // The when is used as a value without an else branch, so it must cover every RowPosition;
    // adding a new RowPosition value will not compile until it gets a title here.
    AppBar(
        title = when (uiState.selectedUnitCardSection) {
            RowPosition.TITLE -> stringResource(id = R.string.title)
            RowPosition.SUBTITLE -> stringResource(id = R.string.subtitle)
            RowPosition.BOTTOM_ROW -> stringResource(id = R.string.bottom_row)
        }, onNavigationClick = {
            navigateBack(navController)
        }, windowInsets = AppBarDefaults.topAppBarWindowInsets
    )
}

/**
 * Lists the options for the selected section and marks the one whose LabelMode equals the
 * section's current type.
 */
@Composable
private fun SelectionContent(
    uiState: UnitCardConfigurationUiState,
    handleUiEvent: (UnitCardAction) -> Unit,
    navController: NavHostController,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier.padding(paddingValues),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Drawn above every option list, whatever the section.
        AppDivider(color = DividerColor)
        when (uiState.selectedUnitCardSection) {
            // The title section offers only unit name and driver names, with no NONE option, so a
            // pick made here always leaves a visible title.
            RowPosition.TITLE -> {
                AppSelector(
                    text = stringResource(id = R.string.unit_name),
                    selected = uiState.titleType == LabelMode.UNIT_NAME,
                    onSelect = {
                        selectUnitNameAndClose(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                // The driver-name option in the title section reads titleType, not subtitleType.
                AppSelector(
                    text = stringResource(id = R.string.driver_name),
                    selected = uiState.titleType == LabelMode.DRIVER_NAMES,
                    onSelect = {
                        selectDriverNamesAndClose(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
            }

            // The subtitle section offers five choices, including NONE; each one compares against
            // subtitleType and dispatches SelectSubtitleType.
            RowPosition.SUBTITLE -> {
                AppSelector(
                    text = stringResource(id = R.string.none),
                    selected = uiState.subtitleType == LabelMode.NONE,
                    onSelect = {
                        selectNoneAndClose(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                AppSelector(
                    text = stringResource(id = R.string.driver_name),
                    selected = uiState.subtitleType == LabelMode.DRIVER_NAMES,
                    onSelect = {
                        selectDriverNamesField(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                AppSelector(
                    text = stringResource(id = R.string.unit_name),
                    selected = uiState.subtitleType == LabelMode.UNIT_NAME,
                    onSelect = {
                        selectUnitNameField(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                AppSelector(
                    text = stringResource(id = R.string.address),
                    selected = uiState.subtitleType == LabelMode.ADDRESS,
                    onSelect = {
                        selectAddressField(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                AppSelector(
                    text = stringResource(id = R.string.geofences),
                    selected = uiState.subtitleType == LabelMode.GEO_FENCES,
                    onSelect = {
                        selectGeoFencesField(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
            }

            // The bottom row offers NONE, address and geofences. For example, if bottomRowType is
            // ADDRESS, only the Address row is marked; tapping Geofences sends
            // SelectBottomRowType(GEO_FENCES) and closes the screen.
            RowPosition.BOTTOM_ROW -> {
                AppSelector(
                    text = stringResource(id = R.string.none),
                    selected = uiState.bottomRowType == LabelMode.NONE,
                    onSelect = {
                        selectNoneBottomRow(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                AppSelector(
                    text = stringResource(id = R.string.address),
                    selected = uiState.bottomRowType == LabelMode.ADDRESS,
                    onSelect = {
                        selectAddressBottomRow(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
                AppSelector(
                    text = stringResource(id = R.string.geofences),
                    selected = uiState.bottomRowType == LabelMode.GEO_FENCES,
                    onSelect = {
                        selectGeoFencesBottomRow(
                            handleUiEvent = handleUiEvent, navController = navController
                        )
                    },
                )
            }
        }
    }
}

/**
 * Each helper below sends exactly one action and then navigates back. The action goes out first,
 * so the update is sent before this screen leaves the back stack and the previous screen can show
 * the new value.
 */
private fun selectUnitNameAndClose(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    // Sets only the title type; the subtitle and bottom row keep their modes.
    handleUiEvent(UnitCardAction.SelectTitleType(LabelMode.UNIT_NAME))
    navigateBack(navController = navController)
}

private fun selectDriverNamesAndClose(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    // Sets the title to driver names, not the subtitle, even though the same LabelMode also
    // appears in the subtitle list.
    handleUiEvent(UnitCardAction.SelectTitleType(LabelMode.DRIVER_NAMES))
    navigateBack(navController = navController)
}

/**
 * Despite its generic name, this clears the subtitle by setting it to NONE; the title and bottom
 * row are not touched.
 */
private fun selectNoneAndClose(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectSubtitleType(LabelMode.NONE))
    navigateBack(navController = navController)
}

/**
 * Puts the unit name in the subtitle. The title can hold the same mode, because nothing here stops
 * the two from matching.
 */
private fun selectUnitNameField(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectSubtitleType(LabelMode.UNIT_NAME))
    navigateBack(navController = navController)
}

/**
 * Puts driver names in the subtitle, using SelectSubtitleType rather than the title action.
 */
private fun selectDriverNamesField(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectSubtitleType(LabelMode.DRIVER_NAMES))
    navigateBack(navController = navController)
}

/**
 * Puts the address in the subtitle; the bottom row can also be set to ADDRESS on its own.
 */
private fun selectAddressField(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectSubtitleType(LabelMode.ADDRESS))
    navigateBack(navController = navController)
}

/**
 * Puts geofences in the subtitle, using the same LabelMode value as the bottom-row geofences
 * option.
 */
private fun selectGeoFencesField(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectSubtitleType(LabelMode.GEO_FENCES))
    navigateBack(navController = navController)
}

/**
 * Clears the bottom row with SelectBottomRowType(NONE); this is a separate action from the
 * subtitle's NONE.
 */
private fun selectNoneBottomRow(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectBottomRowType(LabelMode.NONE))
    navigateBack(navController = navController)
}

/**
 * Puts the address in the bottom row.
 */
private fun selectAddressBottomRow(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectBottomRowType(LabelMode.ADDRESS))
    navigateBack(navController = navController)
}

/**
 * Puts geofences in the bottom row.
 */
private fun selectGeoFencesBottomRow(
    handleUiEvent: (UnitCardAction) -> Unit, navController: NavHostController,
) {
    handleUiEvent(UnitCardAction.SelectBottomRowType(LabelMode.GEO_FENCES))
    navigateBack(navController = navController)
}

/**
 * Shared by the back arrow and every option, so leaving the screen works the same way everywhere.
 */
private fun navigateBack(navController: NavHostController) {
    // popBackStack returns false when there is no entry to pop; that result is ignored, so the
    // action has already been sent even if no navigation happens.
    navController.popBackStack()
}
