/*
 * Renders the editor for a parameter-in-message notification as a Compose scaffold. The header and
 * the scrollable body both read one UI state snapshot collected from the view model's state flow.
 * Name, limits, trigger choice and event registration go back as events through viewModel.send.
 * Picking units and parameters and going back are handed to the caller's callbacks. When the state
 * holds an outcome, it is reported to the caller.
 */
package app.notification.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.textfield.AppRangeDoubleTextField
import app.ui.button.AppRadioButtonGroup
import app.ui.button.AppSelectionButton
import app.ui.divider.AppDivider
import app.ui.progress.AppCircularProgressIndicator
import com.jalberix.wialon_local_1504.R
import notification.flow.component.EventRegistrationSwitch
import notification.flow.component.ItemSelectionButton
import notification.flow.component.NotificationNameTextField
import notification.flow.component.NotificationTypeTopBar
import notification.type.NotificationEvent
import notification.type.Outcome
import theme.AppColors
import theme.AppTheme

@Composable
fun ParamInMessageNotificationScreen(
    viewModel: ParamInMessageNotificationViewModel,
    onSelectUnits: () -> Unit,
    onSelectParameters: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (Outcome) -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    // The delegated read recomposes the screen on each new emission, so header and content always
    // get the same snapshot.
    val uiState by viewModel.uiStateFlow.collectAsState()
    val outcome = uiState.outcome
    // Keyed on the outcome, so the effect runs again only when the outcome changes; an equal
    // outcome in a later state is not reported twice, and null is skipped.
    LaunchedEffect(outcome) { uiState.outcome?.let { onNotificationProcessingStatus(it) } }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { ScreenHeader(uiState, viewModel, onNavigateBack) },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            ScreenContent(uiState, viewModel, onSelectUnits, onSelectParameters, paddingValues)
        }
    )
}

/**
 * Lays out the form sections top to bottom, separated by dividers whose colors differ between
 * sections.
 */
@Composable
private fun ScreenContent(
    uiState: ParamInMessageNotificationUiState,
    viewModel: ParamInMessageNotificationViewModel,
    onSelectUnits: () -> Unit,
    onSelectParameters: () -> Unit,
    paddingValues: PaddingValues
) {
    // Padding comes before verticalScroll, so the scaffold insets stay outside the scrolling area.
    Column(modifier = Modifier
        .padding(paddingValues)
        .verticalScroll(rememberScrollState())) {

        AppDivider(color = AppColors.Divider)

        NotificationNameTextField(
            name = uiState.name,
            enabled = uiState.isEditable,
            onNameChange = { viewModel.send(NotificationEvent.NameChanged(it)) }
        )

        AppDivider(color = AppColors.ItemDivider)

        // Only unit names are shown here; the actual selection happens outside the screen through
        // onSelectUnits.
        ItemSelectionButton(
            title = stringResource(R.string.navigation_objects),
            itemNames = uiState.units.map { it.name },
            enabled = uiState.isLoading,
            onSelectItems = { onSelectUnits() },
        )

        AppDivider(color = AppColors.ItemDivider)

        // Inside with, ifEmpty applies to selectedParameter: "" shows the select_parameter
        // placeholder, while a value such as "temp" is shown as is.
        with(uiState.selectedParameter) {
            // A parameter can be picked only once at least one unit is chosen; the cant_be_empty
            // hint shows while selectedParameterIncorrect is true.
            AppSelectionButton(
                title = stringResource(id = R.string.parameter),
                subtitle = ifEmpty { stringResource(R.string.select_parameter) },
                description = stringResource(R.string.cant_be_empty),
                enabled = uiState.units.isNotEmpty(),
                showDescription = uiState.selectedParameterIncorrect,
                onClick = { onSelectParameters() }
            )
        }

        AppDivider(color = AppColors.ItemDivider)

        // Both limits are held as text, and each keystroke sends the raw string in UpdateLowLimit
        // or UpdateHighLimit without parsing it here.
        AppRangeDoubleTextField(
            title = stringResource(R.string.value_range),
            firstLabel = stringResource(R.string.from),
            firstValue = uiState.lowLimit,
            onFirstValueChange = { viewModel.send(UpdateLowLimit(it)) },
            secondLabel = stringResource(R.string.to),
            secondValue = uiState.highLimit,
            onSecondValueChange = { viewModel.send(UpdateHighLimit(it)) },
            enabled = uiState.isLowLimitCorrect,
            secondEnabled = uiState.isHighLimitCorrect
        )

        AppDivider(color = AppColors.Divider)

        // Index 0 is in range and index 1 is out of range; the choice maps back to a boolean by it
        // == 0, so the option order must match this mapping.
        AppRadioButtonGroup(
            title = stringResource(R.string.trigger),
            options = listOf(
                stringResource(R.string.in_range),
                stringResource(R.string.out_of_range)
            ),
            selectedIndex = if (uiState.triggerInRange) 0 else 1,
            onOptionSelected = { viewModel.send(UpdateTrigger(it == 0)) }
        )

        AppDivider(color = AppColors.SwitchDivider)

        EventRegistrationSwitch(
            enabled = uiState.isDirty,
            checked = uiState.isSaved,
            onCheckedChange = { viewModel.send(NotificationEvent.EventRegistrationChanged(it)) }
        )
    }

    if (uiState.isValid) AppCircularProgressIndicator()
}

@Composable
private fun ScreenHeader(
    uiState: ParamInMessageNotificationUiState,
    viewModel: ParamInMessageNotificationViewModel,
    onNavigateBack: () -> Unit
) {
    // Done sends Save through the view model, while back navigation goes straight to the caller
    // without any event.
    NotificationTypeTopBar(
        isNew = uiState.isEnabled,
        title = stringResource(R.string.notification_param_in_msg_name),
        onDone = { viewModel.send(NotificationEvent.Save) },
        onNavigateBack = onNavigateBack
    )
}
