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
import components.EventRegistrationCheckbox
import components.NotificationNameField
import components.NotificationTopBar
import components.ObjectsSelector
import app.ui.progress.AppCircularProgressIndicator
import notification.type.NotificationEvent
import notification.type.Outcome
import selectors.OptionSelector
import spacers.VerticalSpacer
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

    // Keyed on processingStatus, so the callback runs once per new status rather than on every
    // recomposition; repeating the same status does not run it again.
    LaunchedEffect(state.value.processingStatus) {
        state.value.processingStatus?.let {
            onNotificationProcessingStatus(it)
        }
    }

    Scaffold(
        topBar = {
            NotificationTopBar(
                isEditMode = state.value.isEditMode,
                title = stringResource(R.string.geofences),
                onDismissEvent = {
                    viewModel.onEvent(NotificationEvent.Instance)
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
                VerticalSpacer(space = topSpacing)
                NotificationNameField(
                    state.value.name,
                    state.value.isNameError,
                    onNameChanged = { viewModel.onEvent(NotificationEvent.NotificationNameChanged(it)) }
                )
                VerticalSpacer(
                    space = sectionSpacing
                )

                ObjectsSelector(
                    title = stringResource(R.string.navigation_objects),
                    objects = state.value.units.map {
                        it.name
                    },
                    selectedObjects = state.value.isUnitsError,
                    onSelectObject = {
                        onSelectUnits()
                    },
                )

                VerticalSpacer(space = sectionSpacing)
                ObjectsSelector(
                    title = stringResource(R.string.geofences),
                    objects = buildList {
                        // Geofences whose name is still null are left out of the displayed list.
                        state.value.selectedGeoFences.forEach {
                            if (it.name != null) {
                                add(it.name!!)
                            }
                        }
                    },
                    selectedObjects = state.value.isGeoFencesError,
                    onSelectObject = { onSelectGeoFences() },
                )

                VerticalSpacer(space = sectionSpacing)
                OptionSelector(
                    title = stringResource(R.string.trigger),
                    subItems = listOf(
                        stringResource(R.string.inside_geofences),
                        stringResource(R.string.outside_geofences),
                    ),
                    selectedIndex = if (!state.value.triggerInsideGeoFences) 1 else 0,
                    onSelectTitle = {
                        viewModel.onEvent(UpdateTrigger(it == 0))
                    }
                )

                VerticalSpacer(space = itemSpacing)
                EventRegistrationCheckbox(
                    isChecked = state.value.isEventRegistrationChecked,
                    isEnabled = state.value.isEventRegistrationEnabled,
                    onCheckedChange = {
                        viewModel.onEvent(
                            NotificationEvent.EventRegistrationChanged(it)
                        )
                    }
                )
            }

            if (state.value.isLoading) {
                // Drawn after the Column in the same content, so it appears over the form while
                // loading.
                AppCircularProgressIndicator()
            }
        }
    )

}
