/*
 * Supplies ready-made composable lambdas for a track player's timeline area. Two of them draw the
 * same rounded bar, shifted about 60.67 dp left or right, and are meant for animated-visibility
 * content. A third draws a timeline with a fresh default UI state and callbacks that do nothing.
 */
package app.track.timeline

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import androidx.compose.foundation.shape.CircleShape
import com.jalberix.wialon.domain.entities.UnitEvent

import theme.AppColorDefaults

import track.player.TrackCardEvent
import track.player.TrackPlayerUiState

object TrackPlayerTimelineComposables {

    /**
     * These are held as values, so callers can pass the same lambda straight into a content slot
     * whose receiver is AnimatedVisibilityScope.
     */
    val hiddenTimelineContent: @Composable AnimatedVisibilityScope.() -> Unit = { drawHiddenTimeline() }
    val shownTimelineContent: @Composable AnimatedVisibilityScope.() -> Unit = { drawShownTimeline() }
    private val timelinePlaceholderContent: @Composable () -> Unit = { drawTimelineControls() }

    @Composable
    private fun AnimatedVisibilityScope.drawHiddenTimeline() {
        // Only the height is set, so the width comes from the incoming constraints. The offset
        // moves the drawing without changing the space the bar takes in layout.
        Spacer(
            Modifier
                .offset(x = (-60.666666666666664).dp, y = 0.dp)
                .height(91.dp)
                .background(
                    AppColorDefaults.timelineBackground,
                    CircleShape
                )
        )
    }

    @Composable
    private fun AnimatedVisibilityScope.drawShownTimeline() {
        // This mirrors drawHiddenTimeline with a positive offset, so the bar is drawn shifted
        // right by the same amount.
        Spacer(
            Modifier
                .offset(x = 60.666666666666664.dp, y = 0.dp)
                .height(91.dp)
                .background(
                    AppColorDefaults.timelineBackground,
                    CircleShape
                )
        )
    }

    @Composable
    private fun drawTimelineControls() {
        // The state is created with mutableStateOf directly rather than remembered, so each
        // recomposition of this composable builds a new default TrackPlayerUiState.
        TrackPlayerTimeline(
            uiState = mutableStateOf(TrackPlayerUiState()),
            handleUiEvent = ::onTimelineEvent,
            consumeEvents = ::onTimelineSelection,
        )
    }

    // No-op callbacks for the placeholder timeline
    private fun onTimelineSelection(it: List<UnitEvent>) {
    }

    private fun onTimelineEvent(event: TrackCardEvent) {
    }
}
