/*
 * Renders the alarm/SOS notification editor as a Compose scaffold whose top bar and form fields
 * read from the view model's UI state flow and send edits back as NotificationEvent values. The
 * state is collected once at the top and passed down to both private composables, so every field
 * recomposes from the same snapshot. A non-null outcome in that state is forwarded to the caller
 * through onNotificationProcessingStatus, while unit selection and back navigation go straight to
 * caller callbacks without touching the view model.
 */
package alarm.notification

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.progress.AppCircularProgressIndicator
import app.ui.divider.AppDivider
import theme.AppColors
import theme.AppTheme
import com.jalberix.wialon_local_1504.R
import notification.flow.component.EventRegistrationSwitch
import notification.flow.component.ItemSelectionButton
import notification.flow.component.NotificationNameTextField
import notification.flow.component.NotificationTypeTopBar
import notification.type.NotificationEvent
import notification.type.Outcome

@Composable
fun AlarmNotificationScreen(
    viewModel: AlarmNotificationViewModel,
    onSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (Outcome) -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on outcome, the effect reruns only when the outcome value changes, so an equal outcome
    // arriving again is not reported a second time, and a null outcome reports nothing.
    LaunchedEffect(uiState.outcome) {
        uiState.outcome?.let { onNotificationProcessingStatus.invoke(it) }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AlarmSosButton(uiState, viewModel, onNavigateBack)
        },
        backgroundColor = AppTheme.colors.background
    ) { padding ->
        AlarmNotificationBody(uiState, viewModel, onSelectUnits, padding)
    }
}

/**
 * Lays out the name field, the unit picker and the event switch, separated by dividers, inside the
 * scaffold's content padding.
 */
@Composable
private fun AlarmNotificationBody(
    uiState: AlarmNotificationUiState,
    viewModel: AlarmNotificationViewModel,
    onSelectUnits: () -> Unit,
    padding: PaddingValues
) {
    Column(
        modifier = Modifier.padding(padding)
    ) {
        AppDivider(color = AppColors.dividerAccent)
        NotificationNameTextField(
            name = uiState.name,
            enabled = uiState.isEditable,
            onNameChange = { viewModel.onEvent(NotificationEvent.NameChanged(it)) }
        )
        AppDivider(color = AppColors.divider)
        // Shows the names of the units already in state; tapping delegates to onSelectUnits
        // instead of sending an event to the view model.
        ItemSelectionButton(
            title = stringResource(R.string.navigation_objects),
            itemNames = uiState.units.map { it.name },
            enabled = uiState.isLoading,
            onSelectItems = onSelectUnits
        )
        AppDivider(color = AppColors.divider)
        EventRegistrationSwitch(
            enabled = uiState.isDirty,
            checked = uiState.isSaved,
            onCheckedChange = { viewModel.onEvent(NotificationEvent.EventRegistrationChanged(it)) }
        )
    }
    // The spinner is drawn after the Column, not inside it, whenever isValid is true.
    if (uiState.isValid) {
        AppCircularProgressIndicator()
    }
}
/**
 * Top bar: Done sends Save to the view model, and back goes straight to the caller's
 * onNavigateBack.
 */
@Composable
private fun AlarmSosButton(
    uiState: AlarmNotificationUiState,
    viewModel: AlarmNotificationViewModel,
    onNavigateBack: () -> Unit
) {
    NotificationTypeTopBar(
        isNew = uiState.isEnabled,
        title = stringResource(R.string.alarm_sos),
        onDone = { viewModel.onEvent(NotificationEvent.Save) },
        onNavigateBack = onNavigateBack
    )
}
