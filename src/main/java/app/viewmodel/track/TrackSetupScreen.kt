/*
 * Draws the track setup form (object picker, time interval, marker checklist and a show-track
 * button) from a TrackSetupUiState that the caller owns. Every user action goes back out as a
 * TrackSetupEvent through handleUiEvent, so the screen never changes its own data and only redraws
 * when a new uiState arrives. Side effects run in LaunchedEffect blocks: one sends Start once, one
 * opens the date-time picker whenever the state asks for it, and one collects trackBuildFlow to
 * open the player or show a snackbar. While the state's loading or trackBuilding flags are set, a
 * spinner or a full-screen overlay with a stop button is drawn on top of the form.
 */
package app.viewmodel.track

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon_local_1504.R
import app.ui.button.AppButton
import app.ui.button.AppSelectionButton
import app.ui.checkbox.AppTriStateCheckbox
import app.ui.divider.AppDivider
import app.compose.component.AppInterval
import app.compose.component.Item
import app.list.DateFormatter
import app.ui.progress.AppCircularProgressIndicator
import app.snackbar.AppSnackbar
import app.snackbar.SnackbarStatus as MessageType
import theme.AppTheme
import app.theme.cornerRadius
import app.theme.paddingExtraSmall
import app.theme.paddingMedium
import app.theme.paddingSmall
import app.theme.textSizeMedium
import app.theme.toolbarShadowHeight
import app.toolbar.ToolbarShadow
import app.track2.IntervalSelectionProperties
import app.track2.TrackEventMarker
import app.track2.TrackPlayerParameters
import app.track2.createMarkers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Stateless screen: uiState supplies everything shown, and the three callbacks are its only
 * outputs, each triggered from effects or clicks below.
 */
@Composable
fun TrackSetupScreen(
    navController: NavController,
    uiState: TrackSetupUiState,
    trackBuildFlow: Flow<TrackBuildState>?,
    handleUiEvent: (TrackSetupEvent) -> Unit,
    openDateTimePicker: (IntervalSelectionProperties) -> Unit,
    openTrackPlayer: (TrackPlayerParameters, TrackCardConfigurationDomain) -> Unit,
) {
    val context = LocalContext.current
    rememberScaffoldState()
    // Uses its own snackbar host state rather than the Scaffold's, so the SnackbarHost at the end
    // of this function is the one that shows build messages.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Shared between the build collector and AppSnackbar: each build result sets it before showing
    // its message, so the snackbar gets the matching style; a later result overwrites an earlier
    // one.
    var messageType by remember { mutableStateOf(MessageType.INFO) }
    // Marker list is built once from the context and kept across recompositions; remember has no
    // keys, so it is not rebuilt if the context changes.
    val markers by remember { mutableStateOf(createMarkers(context)) }
    // Unit key makes this run once when the screen enters composition, not on every recomposition.
    LaunchedEffect(key1 = Unit) { handleUiEvent(TrackSetupEvent.Start) }
    // Reruns each time the interval properties change; a null value means no picker is requested,
    // so nothing happens.
    LaunchedEffect(key1 = uiState.intervalSelectionProperties) {
        uiState.intervalSelectionProperties?.let {
            openDateTimePicker(it)
            // Reload is sent right after the picker is opened, so the state can clear or refresh
            // the request instead of leaving the same properties set.
            handleUiEvent(TrackSetupEvent.Reload)
        }
    }

    // Keyed on the flow instance: a new flow cancels the previous collection and starts a new one,
    // and a null flow means no build is running, so nothing is collected.
    LaunchedEffect(key1 = trackBuildFlow) {
        trackBuildFlow?.collect { trackBuildState ->
            when (trackBuildState) {
                is TrackBuildState.BuildSuccess -> {
                    // The success analytics event carries an origin key and the value "track_tab",
                    // while both failure branches send only the event name.
                    handleUiEvent(TrackSetupEvent.PostAnalytics("tracks_executes", "track_exec_origin", "track_tab"))
                    openTrackPlayer(trackBuildState.trackPlayerParameters, trackBuildState.trackCardConfiguration)
                }

                TrackBuildState.BuildError -> {
                    handleUiEvent(TrackSetupEvent.PostAnalytics("tracks_failed_executes"))
                    messageType = MessageType.ERROR
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in a
                    // separate coroutine and the collector can go on to Dismiss at once.
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.something_went_wrong_try_again),
                            duration = SnackbarDuration.Short,
                        )
                    }
                }

                // No data is reported in the INFO style, while a build error above uses ERROR,
                // even though both post the same failure analytics event.
                TrackBuildState.NoData -> {
                    handleUiEvent(TrackSetupEvent.PostAnalytics("tracks_failed_executes"))
                    messageType = MessageType.INFO
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.no_data_for_selected_interval),
                            duration = SnackbarDuration.Short,
                        )
                    }
                }
            }
            // Runs after every emitted state, whether success or failure, so the state can leave
            // its building mode.
            handleUiEvent(TrackSetupEvent.Dismiss)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = stringResource(R.string.tracks)) })
        },
        backgroundColor = AppTheme.colors.background,
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            Column {
                // Weighted box takes all height left over after the bottom button column, so the
                // show-track button stays pinned to the bottom of the screen.
                Box(modifier = Modifier.weight(1f)) {
                    // Scaffold insets are applied only to the form, not to the button column or
                    // the overlays.
                    Column(modifier = Modifier.padding(paddingValues)) {
                        ToolbarShadow(height = toolbarShadowHeight)
                        val unit = uiState.unit
                        AppSelectionButton(
                            title = stringResource(R.string.reports_object),
                            modifier =
                                Modifier
                                    .height(64.dp)
                                    .background(AppTheme.colors.surface),
                            iconRes = R.drawable.ic_units,
                            subtitle = if (unit != null) unit.name else stringResource(R.string.not_set),
                            showDivider = false,
                            showChevron = false,
                            onClick = { openUnitSelection(navController) },
                        )
                        AppDivider()
                        // The four date and time strings below are each blank unless both the
                        // server time and that end of the interval are known; formatting uses the
                        // server's time zone, not the device's.
                        val serverTime = uiState.serverTime
                        val intervalStart = uiState.fromInMs
                        val intervalEnd = uiState.toInMs
                        // Edge clicks reuse generic events: tapping the start sends Close and
                        // tapping the end sends Save, while a preset interval choice goes through
                        // ChangeInterval.
                        AppInterval(
                            title = stringResource(R.string.reports_interval),
                            fromDate = if (serverTime != null && intervalStart != null) DateFormatter.formatDateTime(context, intervalStart, serverTime.timeZone) else "",
                            fromTime = if (serverTime != null && intervalStart != null) DateFormatter.formatTime(context, intervalStart, serverTime.timeZone) else "",
                            toDate = if (serverTime != null && intervalEnd != null) DateFormatter.formatDateTime(context, intervalEnd, serverTime.timeZone) else "",
                            toTime = if (serverTime != null && intervalEnd != null) DateFormatter.formatTime(context, intervalEnd, serverTime.timeZone) else "",
                            isActive = true,
                            onFromClick = { handleUiEvent(TrackSetupEvent.Close) },
                            onToClick = { handleUiEvent(TrackSetupEvent.Save) },
                            onChangeInterval = { interval -> handleUiEvent(TrackSetupEvent.ChangeInterval(interval)) },
                        )
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = paddingMedium, end = paddingSmall, top = paddingMedium, bottom = paddingExtraSmall),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(R.string.markers),
                                modifier = Modifier.weight(1f),
                                color = AppTheme.colors.textPrimary,
                                fontSize = textSizeMedium,
                                fontWeight = FontWeight.Medium,
                            )
                            // The nullable flag maps to three checkbox states, for example true to
                            // On, false to Off, and null to Indeterminate.
                            AppTriStateCheckbox(
                                state =
                                    when (uiState.areAllTrackEventMarkersSelected) {
                                        true -> ToggleableState.On
                                        false -> ToggleableState.Off
                                        null -> ToggleableState.Indeterminate
                                    },
                                onClick = {
                                    handleUiEvent(
                                        if (uiState.areAllTrackEventMarkersSelected == true) {
                                            TrackSetupEvent.DeselectAllTrackEventMarkers
                                        } else {
                                            TrackSetupEvent.SelectAllTrackEventMarkers
                                        },
                                    )
                                },
                            )
                        }
                        // Items come from the remembered marker list, filtered on every
                        // recomposition by allowEvents; selection is read from
                        // uiState.selectedTrackEventMarkers.
                        LazyColumn {
                            // Registered events are listed only when they are allowed
                            val visibleMarkers =
                                when (uiState.allowEvents) {
                                    false -> markers.filterNot { it.marker == TrackEventMarker.REGISTERED_EVENTS }
                                    true -> markers
                                }
                            items(visibleMarkers) { marker ->
                                Item(
                                    image = {
                                        Image(painter = painterResource(marker.drawableResource), contentDescription = null)
                                    },
                                    title = stringResource(marker.stringResource),
                                    selected = uiState.selectedTrackEventMarkers.contains(marker.marker),
                                    showDivider = false,
                                    onClick = {
                                        when (uiState.selectedTrackEventMarkers.contains(marker.marker)) {
                                            // Each row toggles by its current membership in the
                                            // selected set: absent sends a select event, present
                                            // sends an unselect event.
                                            false -> handleUiEvent(TrackSetupEvent.SelectTrackEventMarker(marker.marker))
                                            true -> handleUiEvent(TrackSetupEvent.UnselectTrackEventMarker(marker.marker))
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
                // Footer outside the weighted box, so it is never pushed off screen by a long
                // marker list.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(AppTheme.colors.surface),
                ) {
                    // Enabled only when all five inputs are present, for example, with the object,
                    // server time and both interval ends set but no marker selected, the button
                    // stays disabled.
                    AppButton(
                        text = stringResource(R.string.show_track),
                        modifier = Modifier.padding(paddingMedium),
                        enabled =
                            uiState.unit != null &&
                                uiState.serverTime != null &&
                                uiState.fromInMs != null &&
                                uiState.toInMs != null &&
                                uiState.selectedTrackEventMarkers.isNotEmpty(),
                        onClick = { handleUiEvent(TrackSetupEvent.ShowTrack) },
                    )
                }
            }
            // Drawn after the form inside the same Box, so the spinner appears on top of the
            // content while loading is true.
            if (uiState.loading) {
                AppCircularProgressIndicator()
            }
            // Overlay shown while the track is being built
            if (uiState.trackBuilding) {
                // Covers the whole screen over both the form and the footer; it is drawn last in
                // the Box, so it sits above the loading spinner too.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(AppTheme.colors.overlay)
                            .clickable(enabled = false, onClick = {}),
                    contentAlignment = Alignment.Center,
                ) {
                    // Spinner is centred by the Box's contentAlignment, while the stop button
                    // overrides this with its own bottom alignment.
                    CircularProgressIndicator()
                    // Stop sends Pause; the overlay only goes away when a later uiState clears
                    // trackBuilding.
                    TextButton(
                        onClick = { handleUiEvent(TrackSetupEvent.Pause) },
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(paddingMedium)
                                .align(Alignment.BottomCenter),
                        shape = RoundedCornerShape(cornerRadius),
                        colors = ButtonDefaults.textButtonColors(backgroundColor = AppTheme.colors.surface),
                        contentPadding = PaddingValues(paddingMedium),
                    ) {
                        Text(text = stringResource(R.string.stop))
                    }
                }
            }
        }
    }

    // Host is placed outside the Scaffold and fed by the local snackbarHostState, and each
    // snackbar is drawn with whatever messageType is current.
    Box(modifier = Modifier.fillMaxSize()) {
        SnackbarHost(hostState = snackbarHostState) { snackbarData ->
            AppSnackbar(snackbarData, messageType)
        }
    }
}

/**
 * Navigation uses a plain route string, which must match the route registered for the object
 * selection destination.
 */
private fun openUnitSelection(navController: NavController) {
    navController.navigate("screen_unit_selection")
}
