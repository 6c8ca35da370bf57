package speed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.textfield.AppNumberTextField
import app.textfield.RangeTextFieldContent
import app.ui.button.AppRadioButtonGroup
import app.ui.divider.AppDivider
import app.ui.progress.AppCircularProgressIndicator
import com.jalberix.wialon_local_1504.R
import notification.flow.component.NotificationNameTextField
import notification.flow.component.EventRegistrationSwitch
import notification.flow.component.ItemSelectionButton
import notification.flow.component.NotificationTypeTopBar
import notification.type.NotificationEvent
import notification.type.Outcome
import speed.SpeedNotificationUiState.SpeedLimitType
import theme.AppColors
import theme.AppTheme

/**
 * Speed notification editor. Every edit is sent to the view model as an event, and the screen only
 * renders the state it gets back.
 */
@Composable
fun SpeedNotificationScreen(
    viewModel: SpeedNotificationViewModel,
    onSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (Outcome?) -> Unit,
) {
    // Collected as State, so each new ui state recomposes the screen.
    val uiState = viewModel.uiState.collectAsState()
    val scaffoldState = rememberScaffoldState()
    val outcome = uiState.value.outcome

    // Keyed on outcome, so the callback runs once for each distinct outcome, not on every
    // recomposition. A null outcome is never forwarded.
    LaunchedEffect(outcome) {
        uiState.value.outcome?.let(onNotificationProcessingStatus)
    }

    // The radio index goes straight into SpeedLimitType.entries, so the option list below must
    // keep the enum's declaration order. An index past the last entry throws.
    fun onSpeedLimitTypeChanged(index: Int) =
        viewModel.onUiEvent(UpdateSpeedLimitType(SpeedLimitType.entries[index]))

    fun onUpdateSpeedLimit(value: String) =
        viewModel.onUiEvent(UpdateSpeedLimit(value))

    fun onUpdateLowerSpeedLimit(value: String) =
        viewModel.onUiEvent(UpdateLowerSpeedLimit(value))

    fun onUpdateUpperSpeedLimit(value: String) =
        viewModel.onUiEvent(UpdateUpperSpeedLimit(value))

    fun onSpeedCheckChanged(checked: Boolean) =
        viewModel.onUiEvent(NotificationEvent.EventRegistrationEnabled(checked))

    fun onNotificationNameChanged(name: String) =
        viewModel.onUiEvent(NotificationEvent.NotificationName(name))

    @Composable
    fun SpeedNotificationContent(uiState: State<SpeedNotificationUiState>, paddingValues: PaddingValues) = uiState.value.let {
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
        ) {
            AppDivider(color = AppColors.divider())
            NotificationNameTextField(it.name, it.isEditable, ::onNotificationNameChanged)

            AppDivider(color = AppColors.sectionTitle())
            ItemSelectionButton(
                label = stringResource(R.string.navigation_objects),
                items = it.units.map { it.name },
                enabled = it.isLoading,
                { onSelectUnits() }
            )

            AppDivider(color = AppColors.sectionTitle())
            // The selection is the enum ordinal, which mirrors the index lookup in
            // onSpeedLimitTypeChanged.
            AppRadioButtonGroup(
                label = stringResource(R.string.`notification_speed_settings_control_type`),
                options = listOf(
                    stringResource(R.string.`notification_speed_control_type_road`),
                    stringResource(R.string.`notification_speed_control_type_fixed`),
                ),
                selected = it.speedLimitType.ordinal,
                onChanged = ::onSpeedLimitTypeChanged
            )

            AppDivider(color = AppColors.divider())
            // ROAD takes a single threshold. Every other type shows a lower and an upper bound,
            // and each bound is flagged separately.
            when (it.speedLimitType) {
                SpeedLimitType.ROAD -> AppNumberTextField(
                    label = stringResource(R.string.`notification_speed_control_type_road_hint`),
                    placeholder = stringResource(R.string.`ignore_speeding_up_to`) + ", " + stringResource(it.measure.getSpeedUnitLabel()),
                    text = it.speedLimit,
                    onValueChange = ::onUpdateSpeedLimit,
                    isValueCorrect = it.isSpeedLimitCorrect,
                )

                else -> RangeTextFieldContent(
                    topHeaderLabel = stringResource(R.string.`allowed_speed_range`),
                    lowerBoundLabel = stringResource(R.string.`from`) + ", " + stringResource(it.measure.getSpeedUnitLabel()),
                    lowerBoundValue = it.lowerSpeedLimit,
                    onLowerBoundValueChange = ::onUpdateLowerSpeedLimit,
                    upperBoundLabel = stringResource(R.string.`to`) + ", " + stringResource(it.measure.getSpeedUnitLabel()),
                    upperBoundValue = it.upperSpeedLimit,
                    onUpperBoundValueChange = ::onUpdateUpperSpeedLimit,
                    isLowerBoundCorrect = it.isLowerSpeedLimitCorrect,
                    isUpperBoundCorrect = it.isUpperSpeedLimitCorrect,
                )
            }

            AppDivider(color = AppColors.surface())
            EventRegistrationSwitch(
                isEnabled = it.isDirty,
                checked = it.isSaved,
                onCheckedChanged = ::onSpeedCheckChanged
            )

            if (it.isValid) {
                AppCircularProgressIndicator()
            }
        }
    }

    @Composable
    fun SpeedNotificationSpeedRow() = NotificationTypeTopBar(
        checked = uiState.value.isEnabled,
        title = stringResource(R.string.speed),
        onCheckedChange = { viewModel.onUiEvent(NotificationEvent.ToggleSpeedNotification) },
        onBackPressed = onNavigateBack
    )

    // The content receives the scaffold padding so the scrolling column stays clear of the top
    // bar.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { SpeedNotificationSpeedRow() },
        backgroundColor = AppTheme.colors.background(),
    ) {
        SpeedNotificationContent(uiState, it)
    }
}

// Measure systems 0 and 3 show km/h, all others mph.
private fun Int.getSpeedUnitLabel(): Int =
    if (this != 0 && this != 3) R.string.mph else R.string.km_h
