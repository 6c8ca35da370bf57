/*
 * Renders the driver assignment screen and its confirmation step. Data flows in as
 * DriverAssignmentUiState, and every user action goes out as a DriverAssignmentEvent through
 * handleUiEvent. The only local state is the pending confirmation hint. An app bar callback turns
 * the driverAssignment list into a dialog message through resolveAssignmentHint, and confirming
 * that dialog sends ApplyDriverAssignment.
 */
package app.driver.assignment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.dialog.AppConfirmationDialog
import app.ui.progress.AppCircularProgressIndicator
import theme.AppTheme
import app.ui.theme.emptyListTextSize
import app.ui.theme.screenHorizontalPadding
import com.jalberix.wialon.domain.entities.DriverAssignment
import com.jalberix.wialon_local_1504.R
import driver.component.DriverAssignmentAppBar
import driver.component.DriverList

@Composable
fun DriverAssignmentScreen(uiState: DriverAssignmentUiState, handleUiEvent: (DriverAssignmentEvent) -> Unit, onClose: () -> Unit) {
    val scaffoldState = rememberScaffoldState()
    val focusManager = LocalFocusManager.current
    // Null keeps the confirmation dialog hidden. It is held with remember, so it survives
    // recomposition but is lost if the composition is recreated, for example on a configuration
    // change.
    var assignmentHint by remember { mutableStateOf<DriverAssignmentDialogUiState?>(null) }

    // Keyed on Unit, so InitUiState is sent once when the screen enters composition and not again
    // on recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(DriverAssignmentEvent.InitUiState)
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            DriverAssignmentAppBar(
                uiState.searchText,
                uiState.drivers.isNotEmpty(),
                uiState.hasChanges,
                { handleUiEvent(DriverAssignmentEvent.EnterSearchText(it)) },
                {},
                onClose,
                { assignmentHint = resolveAssignmentHint(uiState.driverAssignment) }
            )
        },
        backgroundColor = AppTheme.colors.itemBackground
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                // Tapping outside the search field clears its focus
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { focusManager.clearFocus() }
        ) {
            // Each DriverList callback is forwarded as the matching event, and nothing is updated
            // locally, so visible changes arrive only through a new uiState.
            DriverList(
                targetUnitId = uiState.targetUnitId,
                drivers = uiState.drivers,
                searchText = uiState.searchText,
                onAssignedToTargetUnitChange = { driver, assigned ->
                    handleUiEvent(DriverAssignmentEvent.ChangeDriverAssignment(driver, assigned))
                },
                onPostSearchAnalytics = {
                    handleUiEvent(DriverAssignmentEvent.PostSearchAnalytics(it))
                },
                onEditDriverNotAllowed = { handleUiEvent(DriverAssignmentEvent.ShowEditDriverNotAllowedHint) }
            )
            // No drivers at all, or none of them matches the search text
            if (uiState.drivers.isEmpty() ||
                (uiState.searchText.isNotEmpty() &&
                    uiState.drivers.none { it.name.contains(uiState.searchText, ignoreCase = true) })
            ) {
                // With drivers "Anna" and "Bob", the search "bo" matches "Bob" regardless of case,
                // so this box is skipped; the search "x" matches neither name and shows it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = screenHorizontalPadding),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.no_available_drivers),
                        modifier = Modifier,
                        color = AppTheme.colors.textSecondary,
                        fontSize = emptyListTextSize,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }

    // Driven only by processing, which this screen never changes, so the event handler decides
    // when the indicator appears and disappears.
    if (uiState.processing) {
        AppCircularProgressIndicator()
    }

    // Dismissing clears the hint and hides the dialog; confirming only sends ApplyDriverAssignment
    // and leaves assignmentHint as it is here.
    assignmentHint?.let {
        AppConfirmationDialog(
            message = stringResource(it.message),
            onDismissRequest = { assignmentHint = null },
            onConfirm = { handleUiEvent(DriverAssignmentEvent.ApplyDriverAssignment) }
        )
    }
}

/**
 * Chooses a confirmation message from how many entries assign and how many unassign a driver; an
 * empty list yields null, so no dialog appears.
 */
private fun resolveAssignmentHint(drivers: List<DriverAssignment.Driver>): DriverAssignmentDialogUiState? {
    if (drivers.isEmpty()) {
        return null
    }
    // The two counts always add up to drivers.size, so on a non-empty list at least one of them is
    // positive.
    val assignedDrivers = drivers.count { it.assign }
    val notAssignedDrivers = drivers.count { !it.assign }
    return when {
        // One assigning entry gives the singular assign text and three give the plural; one
        // unassigning entry gives the singular status text, while one assign plus one unassign, or
        // two unassigns, give the plural status text.
        assignedDrivers == 1 && notAssignedDrivers == 0 -> DriverAssignmentDialogUiState(R.string.assign_driver_to_unit)
        assignedDrivers > 1 && notAssignedDrivers == 0 -> DriverAssignmentDialogUiState(R.string.assign_drivers_to_unit)
        notAssignedDrivers == 1 && assignedDrivers == 0 -> DriverAssignmentDialogUiState(R.string.change_driver_assignment_status)
        (notAssignedDrivers > 0 && assignedDrivers > 0) || notAssignedDrivers > 1 -> DriverAssignmentDialogUiState(R.string.change_driver_assignment_statuses)
        else -> null
    }
}
