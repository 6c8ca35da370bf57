/*
 * Composes the track player's bottom bar: a fixed 77 dp row with a menu button on the left, the
 * playback controls in the middle and zoom buttons on the right. Everything shown is read from the
 * single uiState snapshot, and each user action is forwarded to a caller lambda. The only state
 * kept here is whether the overflow menu is open. Tapping the menu button calls onMore first and
 * then opens TrackPlayerMenu, which closes itself through onCollapse.
 */
package app.playback2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import track.player.PlaybackSpeed
import track.player.TimelineZoom
import track.player.TrackPlayerUiState
import app.ui.button.AppIconButton
import theme.AppTheme
import app.theme.horizontalPadding
import app.theme.iconButtonSize
import com.jalberix.wialon_local_1504.R

/**
 * Reading uiState.value in the body ties recomposition to each new TrackPlayerUiState. The
 * playback callbacks pass through unchanged to TrackPlaybackControl.
 */
@Composable
fun TrackPlayerControl(
    uiState: State<TrackPlayerUiState>,
    modifier: Modifier = Modifier,
    onStartTrackPlayback: () -> Unit,
    onStopTrackPlayback: () -> Unit,
    onMoveToNextTrackEvent: () -> Unit,
    onMoveToPreviousTrackEvent: () -> Unit,
    onIncreaseTrackPlaybackSpeed: () -> Unit,
    onDecreaseTrackPlaybackSpeed: () -> Unit,
    onChangeTrackPlaybackSpeed: (TimelineZoom) -> Unit,
    onMinusZoom: () -> Unit,
    onPlusZoom: () -> Unit,
    onMore: () -> Unit,
    onTutorial: () -> Unit,
    onLegend: () -> Unit,
    onExecuteReport: () -> Unit,
    onAllEvents: () -> Unit,
) {
    // Remembered across recompositions, so the menu stays open while uiState changes. It starts
    // closed and is reset only by the menu's onCollapse.
    val showMenu = remember { mutableStateOf(false) }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = modifier
            .fillMaxWidth()
            .height(77.dp)
            .background(color = AppTheme.colors.surface)
            .padding(start = horizontalPadding, end = horizontalPadding),
    ) {
        // The menu shares this Box with its button, so both are laid out in one slot of the
        // SpaceBetween row. The box is twice iconButtonSize.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(iconButtonSize * 2),
        ) {
            AppIconButton(
                icon = R.drawable.ic_more,
                onClick = {
                    onMore()
                    showMenu.value = true
                },
            )

            // The count is re-read from uiState on every recomposition, so an open menu shows the
            // latest allEventsCount.
            TrackPlayerMenu(
                expanded = showMenu.value,
                count = uiState.value.allEventsCount,
                modifier = Modifier.size(242.dp),
                onCollapse = { showMenu.value = false },
                onTutorial = onTutorial,
                onLegend = onLegend,
                onExecuteReport = onExecuteReport,
                onAllEvents = onAllEvents,
            )
        }

        TrackPlaybackControl(
            uiState = uiState,
            onStartTrackPlayback = onStartTrackPlayback,
            onStopTrackPlayback = onStopTrackPlayback,
            onMoveToNextTrackEvent = onMoveToNextTrackEvent,
            onMoveToPreviousTrackEvent = onMoveToPreviousTrackEvent,
            onIncreaseTrackPlaybackSpeed = onIncreaseTrackPlaybackSpeed,
            onDecreaseTrackPlaybackSpeed = onDecreaseTrackPlaybackSpeed,
            onChangeTrackPlaybackSpeed = onChangeTrackPlaybackSpeed,
        )

        Row {
            // Minus is disabled once zoom equals the first entry of PlaybackSpeed, so onMinusZoom
            // cannot be reached at that end.
            val isZoomMinusEnabled = uiState.value.zoom != PlaybackSpeed.first()
            AppIconButton(
                icon = R.drawable.ic_zoom_minus,
                onClick = { onMinusZoom() },
                enabled = isZoomMinusEnabled,
            )
            // Plus is disabled once zoom equals the last entry of PlaybackSpeed. A single-entry
            // sequence disables both buttons.
            val isZoomPlusEnabled = uiState.value.zoom != PlaybackSpeed.last()
            AppIconButton(
                icon = R.drawable.ic_zoom_plus,
                onClick = { onPlusZoom() },
                enabled = isZoomPlusEnabled,
            )
        }
    }
}
