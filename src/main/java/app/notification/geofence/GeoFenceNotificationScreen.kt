/*
 * Renders the geofence notification form from viewModel.state, collected as Compose state so
 * fields recompose whenever the view model emits. Text, trigger and switch edits go back as
 * NotificationEvent values through viewModel.onEvent, and the top bar's done action sends Save.
 * Unit and geofence selection happen elsewhere: the buttons only call the navigation callbacks,
 * and the chosen items come back through state. A non-null processingStatus is passed on to
 * onNotificationProcessingStatus.
 */
package app.notification.geofence

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import notification.flow.component.EventRegistrationSwitch
import notification.flow.component.NotificationNameTextField
import notification.flow.component.NotificationTypeTopBar
import notification.flow.component.ItemSelectionButton
import app.ui.progress.AppCircularProgressIndicator
import notification.type.NotificationEvent
import notification.type.Outcome
import app.ui.button.AppRadioButtonGroup
import app.ui.spacer.VerticalSpacer
import theme.AppTheme
import theme.itemSpacing
import theme.sectionSpacing
import theme.topSpacing

@Composable
fun GeoFenceNotificationScreen(
    viewModel: GeoFenceNotificationViewModel,
    onSelectUnits: () -> Unit,
    onSelectGeoFences: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (Outcome) -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    val state = viewModel.state.collectAsState()

    // Keyed on processingStatus, the effect runs again only when that value changes, so each
    // distinct outcome is reported once. A null status is skipped, and an equal status emitted
    // twice in a row does not cause a second call.
    LaunchedEffect(state.value.processingStatus) {
        state.value.processingStatus?.let {
            onNotificationProcessingStatus(it)
        }
    }

    Scaffold(
        topBar = {
            NotificationTypeTopBar(
                isNew = state.value.isEditMode,
                title = stringResource(R.string.geofences),
                onDone = {
                    viewModel.onEvent(NotificationEvent.Save)
                },
                onNavigateBack = onNavigateBack
            )
        },
        scaffoldState = scaffoldState,
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            // Content of the screen
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
            ) {
                VerticalSpacer(height = topSpacing)
                // Every keystroke is sent as NameChanged, and the shown text and error flag both
                // come back from state rather than from local memory.
                NotificationNameTextField(
                    state.value.name,
                    state.value.isNameError,
                    onNameChange = { viewModel.onEvent(NotificationEvent.NameChanged(it)) }
                )
                VerticalSpacer(
                    height = sectionSpacing
                )

                // Shows the name of each unit held in state; picking units is left to the caller
                // through onSelectUnits.
                ItemSelectionButton(
                    title = stringResource(R.string.navigation_objects),
                    itemNames = state.value.units.map {
                        it.name
                    },
                    enabled = state.value.isUnitsError,
                    onSelectItems = {
                        onSelectUnits()
                    },
                )

                VerticalSpacer(height = sectionSpacing)
                ItemSelectionButton(
                    title = stringResource(R.string.geofences),
                    itemNames = buildList {
                        // Geofences whose name is still null are left out. Entries built by
                        // parseGeoFenceControlParameters start without a name, so they show no
                        // label until one is filled in, and this list can be shorter than
                        // selectedGeoFences.
                        state.value.selectedGeoFences.forEach {
                            if (it.name != null) {
                                add(it.name!!)
                            }
                        }
                    },
                    enabled = state.value.isGeoFencesError,
                    onSelectItems = { onSelectGeoFences() },
                )

                VerticalSpacer(height = sectionSpacing)
                // Index 0 means inside and index 1 means outside, so triggerInsideGeoFences false
                // selects the second option. Choosing index 0 sends UpdateTrigger(true), and
                // choosing index 1 sends UpdateTrigger(false).
                AppRadioButtonGroup(
                    title = stringResource(R.string.trigger),
                    options = listOf(
                        stringResource(R.string.inside_geofences),
                        stringResource(R.string.outside_geofences),
                    ),
                    selectedIndex = if (!state.value.triggerInsideGeoFences) 1 else 0,
                    onOptionSelected = {
                        viewModel.onEvent(UpdateTrigger(it == 0))
                    }
                )

                VerticalSpacer(height = itemSpacing)
                // Both checked and enabled come from state, and each toggle is sent as
                // EventRegistrationChanged with the new value.
                EventRegistrationSwitch(
                    checked = state.value.isEventRegistrationChecked,
                    enabled = state.value.isEventRegistrationEnabled,
                    onCheckedChange = {
                        viewModel.onEvent(
                            NotificationEvent.EventRegistrationChanged(it)
                        )
                    }
                )
            }

            if (state.value.isValid) {
                AppCircularProgressIndicator()
            }
        }
    )

}
