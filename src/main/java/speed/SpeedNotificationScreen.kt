/*
 * Renders the speed notification editor as a Compose screen driven by SpeedNotificationViewModel's
 * state. The state is collected once, passed down as a State object and read inside the nested
 * composables. Each edit becomes a NotificationEvent sent through viewModel.onUiEvent, so the
 * screen holds no editable values of its own. A non-null outcome is forwarded to the caller, and
 * the chosen speed limit type switches the body between a single limit field and a lower/upper
 * range.
 */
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
import app.textfield.AppRangeDoubleTextField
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

@Composable
fun SpeedNotificationScreen(
    viewModel: SpeedNotificationViewModel,
    onSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (Outcome) -> Unit,
) {
    // collectAsState subscribes to the view model's flow and recomposes the screen whenever a new
    // SpeedNotificationUiState is emitted.
    val uiState = viewModel.uiState.collectAsState()
    val scaffoldState = rememberScaffoldState()
    val outcome = uiState.value.outcome

    // Keyed on outcome, the effect runs again only when the outcome changes. A null outcome calls
    // nothing, and an outcome equal to the previous one is not reported a second time.
    LaunchedEffect(outcome) {
        uiState.value.outcome?.let(onNotificationProcessingStatus)
    }

    // The radio index maps straight onto SpeedLimitType.entries, so the option list below must
    // follow the enum's declaration order. An index outside the entries throws.
    fun onSpeedLimitTypeChanged(index: Int) =
        viewModel.onUiEvent(UpdateSpeedLimitType(SpeedLimitType.entries[index]))

    // These events carry the field text as typed, unparsed.
    fun onUpdateSpeedLimit(value: String) =
        viewModel.onUiEvent(UpdateSpeedLimit(value))

    fun onUpdateLowerSpeedLimit(value: String) =
        viewModel.onUiEvent(UpdateLowerSpeedLimit(value))

    fun onUpdateUpperSpeedLimit(value: String) =
        viewModel.onUiEvent(UpdateUpperSpeedLimit(value))

    fun onSpeedCheckChanged(checked: Boolean) =
        viewModel.onUiEvent(NotificationEvent.EventRegistrationChanged(checked))

    fun onNotificationNameChanged(name: String) =
        viewModel.onUiEvent(NotificationEvent.NameChanged(name))

    // Takes the State rather than its value and reads value inside, so every field below shows the
    // latest emission. The PaddingValues come from Scaffold and keep the column clear of the top
    // bar.
    @Composable
    fun SpeedNotificationContent(uiState: State<SpeedNotificationUiState>, paddingValues: PaddingValues) = uiState.value.let {
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
        ) {
            AppDivider(color = AppColors.divider)
            NotificationNameTextField(it.name, it.isEditable, ::onNotificationNameChanged)

            AppDivider(color = AppColors.sectionTitle)
            ItemSelectionButton(
                title = stringResource(R.string.navigation_objects),
                itemNames = it.units.map { it.name },
                enabled = it.isLoading,
                { onSelectUnits() }
            )

            AppDivider(color = AppColors.sectionTitle)
            // selectedIndex is the enum ordinal, the inverse of onSpeedLimitTypeChanged. For the
            // two options to round-trip, road must be ordinal 0 and fixed ordinal 1.
            AppRadioButtonGroup(
                title = stringResource(R.string.`notification_speed_settings_control_type`),
                options = listOf(
                    stringResource(R.string.`notification_speed_control_type_road`),
                    stringResource(R.string.`notification_speed_control_type_fixed`),
                ),
                selectedIndex = it.speedLimitType.ordinal,
                onOptionSelected = ::onSpeedLimitTypeChanged
            )

            AppDivider(color = AppColors.divider)
            // ROAD shows one limit field, and any other type falls through to the range editor.
            // Each label appends the unit: for example, measure 3 gives the "from" string followed
            // by ", " and the km_h string.
            when (it.speedLimitType) {
                SpeedLimitType.ROAD -> AppNumberTextField(
                    title = stringResource(R.string.`notification_speed_control_type_road_hint`),
                    label = stringResource(R.string.`ignore_speeding_up_to`) + ", " + stringResource(it.measure.getSpeedUnitLabel()),
                    value = it.speedLimit,
                    onValueChange = ::onUpdateSpeedLimit,
                    enabled = it.isSpeedLimitCorrect,
                )

                else -> AppRangeDoubleTextField(
                    title = stringResource(R.string.`allowed_speed_range`),
                    firstLabel = stringResource(R.string.`from`) + ", " + stringResource(it.measure.getSpeedUnitLabel()),
                    firstValue = it.lowerSpeedLimit,
                    onFirstValueChange = ::onUpdateLowerSpeedLimit,
                    secondLabel = stringResource(R.string.`to`) + ", " + stringResource(it.measure.getSpeedUnitLabel()),
                    secondValue = it.upperSpeedLimit,
                    onSecondValueChange = ::onUpdateUpperSpeedLimit,
                    enabled = it.isLowerSpeedLimitCorrect,
                    secondEnabled = it.isUpperSpeedLimitCorrect,
                )
            }

            AppDivider(color = AppColors.surface)
            EventRegistrationSwitch(
                enabled = it.isDirty,
                checked = it.isSaved,
                onCheckedChange = ::onSpeedCheckChanged
            )

            if (it.isValid) {
                AppCircularProgressIndicator()
            }
        }
    }

    // Done sends NotificationEvent.Save to the view model, and back calls the caller's
    // onNavigateBack unchanged.
    @Composable
    fun SpeedNotificationSpeedRow() = NotificationTypeTopBar(
        isNew = uiState.value.isEnabled,
        title = stringResource(R.string.speed),
        onDone = { viewModel.onUiEvent(NotificationEvent.Save) },
        onNavigateBack = onNavigateBack
    )

    // Scaffold passes its inner padding as it, which is handed on to the content column.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = { SpeedNotificationSpeedRow() },
        backgroundColor = AppTheme.colors.background,
    ) {
        SpeedNotificationContent(uiState, it)
    }
}

// Measure systems 0 and 3 show km/h, all others mph.
private fun Int.getSpeedUnitLabel(): Int =
    if (this != 0 && this != 3) R.string.mph else R.string.km_h
