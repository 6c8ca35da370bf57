/*
 * Builds the track player screen as one full-size column: an optional top divider, the timeline, a
 * divider, then the control bar. Both children read the same uiState. Most control actions become
 * TrackCardEvent values sent through the single handleUiEvent callback. Tutorial, legend, report
 * and all-events actions go to their own callbacks instead.
 */
package track.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.model.UnitModel
import app.playback2.TrackPlayerControl
import app.track.timeline.TrackPlayerTimeline
import app.ui.divider.AppDivider
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import theme.AppTheme

@Composable
fun TrackPlayer(
    uiState: State<TrackPlayerUiState>,
    modifier: Modifier = Modifier,
    handleUiEvent: ((TrackCardEvent) -> Unit),
    onTutorial: () -> Unit,
    onLegend: () -> Unit,
    onExecuteReport: (unitModel: UnitModel, from: Long, to: Long) -> Unit,
    onAllEvents: () -> Unit,
    consumeEvents: (List<UnitEvent>) -> Unit = {}
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val trackPlayerState = uiState.value.trackCardState
        // The top divider is left out only in the COLLAPSED state, so a collapsed card starts
        // directly with the timeline.
        if (trackPlayerState != TrackCardConfigurationDomain.State.COLLAPSED) {
            AppDivider()
        }
        // The timeline gets handleUiEvent and consumeEvents unchanged. consumeEvents defaults to a
        // no-op, so callers that omit it get nothing back from the timeline.
        TrackPlayerTimeline(uiState = uiState, handleUiEvent = handleUiEvent, consumeEvents = consumeEvents)
        AppDivider()
        // The callbacks read uiState.value when they are invoked, not when they are composed. The
        // report therefore uses the unit and the fromInMs/toInMs range current at the tap, and is
        // skipped when unit is null. Opening the menu only posts the "trackplayer_menu_open"
        // analytics event.
        TrackPlayerControl(
            uiState = uiState,
            onStartTrackPlayback = { handleUiEvent(TrackCardEvent.StartTrackPlayback) },
            onStopTrackPlayback = { handleUiEvent(TrackCardEvent.StopTrackPlayback) },
            onMoveToNextTrackEvent = { handleUiEvent(TrackCardEvent.MoveToNextTrackEvent) },
            onMoveToPreviousTrackEvent = { handleUiEvent(TrackCardEvent.MoveToPreviousTrackEvent) },
            onIncreaseTrackPlaybackSpeed = { handleUiEvent(TrackCardEvent.IncreaseTrackPlaybackSpeed) },
            onDecreaseTrackPlaybackSpeed = { handleUiEvent(TrackCardEvent.DecreaseTrackPlaybackSpeed) },
            onChangeTrackPlaybackSpeed = { handleUiEvent(TrackCardEvent.ChangeTrackPlaybackSpeed(it)) },
            onMinusZoom = { handleUiEvent(TrackCardEvent.MinusZoom) },
            onPlusZoom = { handleUiEvent(TrackCardEvent.PlusZoom) },
            onMore = { handleUiEvent(TrackCardEvent.PostAnalytics("trackplayer_menu_open")) },
            onTutorial = onTutorial,
            onLegend = onLegend,
            onExecuteReport = {
                uiState.value.unit?.let { onExecuteReport(it, uiState.value.fromInMs, uiState.value.toInMs) }
            },
            onAllEvents = onAllEvents
        )
    }
}
