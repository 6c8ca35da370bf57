/*
 * Renders the track player's playback bar from a single observed TrackPlayerUiState and reports
 * every user action through the caller's callbacks, never changing playback state itself. Whether
 * playback is running decides what the side buttons do: while playing they change speed, while
 * stopped they step between track events. The centre pill holds the start or stop button and the
 * current speed label. Tapping the pill opens a speed menu whose open flag is the only state kept
 * here.
 */
package app.playback2

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.ui.button.AppIconButton
import com.jalberix.wialon_local_1504.R
import theme.AppTextSizes
import theme.AppTheme
import track.player.TimelineZoom
import track.player.TrackPlayerUiState

@Composable
fun TrackPlaybackControl(
    uiState: State<TrackPlayerUiState>,
    modifier: Modifier = Modifier,
    onStartTrackPlayback: () -> Unit,
    onStopTrackPlayback: () -> Unit,
    onMoveToNextTrackEvent: () -> Unit,
    onMoveToPreviousTrackEvent: () -> Unit,
    onIncreaseTrackPlaybackSpeed: () -> Unit,
    onDecreaseTrackPlaybackSpeed: () -> Unit,
    onChangeTrackPlaybackSpeed: (TimelineZoom) -> Unit
) {
    // Remembered so the menu stays open across recompositions; the pill tap sets it and the menu's
    // onCollapse clears it.
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The left slot swaps roles with playback: it lowers the speed while playing and steps
            // back one event while stopped.
            if (uiState.value.trackPlaybackStarted) {
                AppIconButton(
                    icon = R.drawable.ic_playback_decrease_speed,
                    onClick = { onDecreaseTrackPlaybackSpeed() },
                )
            } else {
                // Enabled only when the position is not already at the timeline start and at least
                // one timeline group has elements, so an empty or all-empty timeline disables
                // stepping.
                AppIconButton(
                    icon = R.drawable.ic_playback_move_to_previous,
                    enabled = !uiState.value.timelineStart && uiState.value.timelineElements.any { it.elements.isNotEmpty() },
                    onClick = { onMoveToPreviousTrackEvent() },
                )
            }

            // Tapping the speed pill opens the speed selection menu
            Box(
                modifier = Modifier
                    .size(width = 96.dp, height = 44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(AppTheme.colors.controlBackground)
                    .combinedClickable(
                        onLongClick = {},
                        onClick = { expanded = true },
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Aligned to the top start inside the centred pill, so the 44 dp button fills the
                // pill's left end and the weighted label takes the remaining width.
                Row(
                    modifier = Modifier.align(Alignment.TopStart),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (uiState.value.trackPlaybackStarted) {
                        AppIconButton(
                            icon = R.drawable.ic_playback_stop,
                            size = 44.dp,
                            contentColor = AppTheme.colors.playbackIcon,
                            containerColor = AppTheme.colors.playbackStopBackground,
                            onClick = { onStopTrackPlayback() },
                        )
                    } else {
                        // Both icons call onStartTrackPlayback; reaching timelineEnd only changes
                        // the icon to the restart one.
                        AppIconButton(
                            icon = if (uiState.value.timelineEnd) {
                                R.drawable.ic_playback_restart
                            } else {
                                R.drawable.ic_playback_start
                            },
                            size = 44.dp,
                            contentColor = AppTheme.colors.playbackIcon,
                            containerColor = AppTheme.colors.accent,
                            onClick = { onStartTrackPlayback() },
                        )
                    }

                    // Shows the speed value's name in lower case, so a value named FAST would read
                    // "fast".
                    Text(
                        text = uiState.value.trackPlaybackSpeed.name.lowercase(),
                        modifier = Modifier.weight(1f),
                        color = AppTheme.colors.primaryText,
                        fontSize = AppTextSizes.speedLabel,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Mirrors the left slot: it raises the speed while playing and steps forward one event
            // while stopped.
            if (uiState.value.trackPlaybackStarted) {
                AppIconButton(
                    icon = R.drawable.ic_playback_increase_speed,
                    onClick = { onIncreaseTrackPlaybackSpeed() },
                )
            } else {
                // Disabled at timelineEnd, and whenever no timeline group has elements, for the
                // same reason as the previous-event button.
                AppIconButton(
                    icon = R.drawable.ic_playback_move_to_next,
                    enabled = !uiState.value.timelineEnd && uiState.value.timelineElements.any { it.elements.isNotEmpty() },
                    onClick = { onMoveToNextTrackEvent() },
                )
            }
        }

        // A fixed horizontal shift of 29 dp, passed to the speed menu to place it relative to this
        // control.
        val offset = DpOffset(29.dp, 0.dp)

        // Placed inside the outer Box so it is positioned against this control; a chosen speed
        // goes straight to the caller, and collapsing resets the open flag.
        TrackPlaybackSpeedMenu(
            expanded = expanded,
            offset = offset,
            trackPlaybackSpeed = uiState.value.trackPlaybackSpeed,
            onCollapse = { expanded = false },
            onChangeTrackPlaybackSpeed = onChangeTrackPlaybackSpeed
        )
    }
}
