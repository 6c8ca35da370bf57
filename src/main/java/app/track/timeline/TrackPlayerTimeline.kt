package app.track.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.jalberix.wialon.domain.entities.UnitEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import theme.AppColorDefaults
import theme.AppTheme
import track.player.TrackCardEvent
import track.player.TrackPlayerUiState

/**
 * The track card's timeline: the hours of the track side by side (time scale, event markers and
 * moving statuses), scrolled under a fixed mark in the middle. The time under the mark is the
 * playback time; it is reported to the view model as an element index and an offset in dp.
 * Tapping an event marker selects its group and hands its events to consumeEvents.
 */
@Composable
fun TrackPlayerTimeline(
    uiState: State<TrackPlayerUiState>,
    handleUiEvent: (TrackCardEvent) -> Unit,
    consumeEvents: (List<UnitEvent>) -> Unit = {}
) {
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val state = uiState.value

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(TIMELINE_HEIGHT.dp)
            .background(AppColorDefaults.timelineBackground)
    ) {
        // Half the width on both sides lets the first and the last minute reach the middle mark.
        val sidePadding = maxWidth / 2
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(start = sidePadding, end = sidePadding),
            modifier = Modifier.fillMaxWidth()
        ) {
            itemsIndexed(state.timelineElements) { elementIndex, element ->
                Column(modifier = Modifier.width(element.widthInDp.dp)) {
                    TimeScaleFragment(timeScaleElement = element)
                    TrackEventFragment(
                        trackEventElements = element.elements,
                        onClick = { groupIndex, events ->
                            handleUiEvent(TrackCardEvent.MoveToTrackEvent(elementIndex, groupIndex))
                            consumeEvents(events.map { it.unitEvent })
                        }
                    )
                    MovingStatusFragment(
                        movingStatusElements = element.movingStatusElements,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
        }
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .width(2.dp)
                .fillMaxHeight()
                .background(AppTheme.colors.primary)
        )
        TrackPlaybackTime(
            label = state.formattedTrackPlaybackTime,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 4.dp)
        )
    }

    // The element and offset under the middle mark are the playback time.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .distinctUntilChanged()
            .collect { (elementIndex, offsetPx) ->
                val offsetInDp = with(density) { offsetPx.toDp().value.toInt() }
                handleUiEvent(TrackCardEvent.CalculateTrackPlaybackTime(elementIndex, offsetInDp))
            }
    }

    // Scrolling by hand shows the edge indicators at the first and the last element.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { inProgress ->
                val offsetInDp = with(density) { listState.firstVisibleItemScrollOffset.toDp().value.toInt() }
                handleUiEvent(
                    TrackCardEvent.ShowTimelineScrollIndicator(inProgress, listState.firstVisibleItemIndex, offsetInDp)
                )
            }
    }

    // A zoom change rebuilt the elements; the same time goes back under the mark.
    LaunchedEffect(state.zoom) {
        if (state.zooming) {
            val offsetPx = with(density) { state.timeOffsetInDp.dp.roundToPx() }
            listState.scrollToItem(state.timelineElementIndex, offsetPx)
            handleUiEvent(TrackCardEvent.StopZooming)
        }
    }

    // The view model asks for an event group to come under the mark.
    LaunchedEffect(state.trackEventToMove) {
        val eventToMove = state.trackEventToMove ?: return@LaunchedEffect
        val offsetPx = with(density) { eventToMove.trackEventElement.offsetInDp.dp.roundToPx() }
        listState.animateScrollToItem(eventToMove.timelineElementIndex, offsetPx)
        handleUiEvent(TrackCardEvent.MoveToTrackEventOnMap)
    }

    // The view model asks for a time (a point picked on the map) to come under the mark.
    LaunchedEffect(state.timeToMove) {
        val timeToMove = state.timeToMove ?: return@LaunchedEffect
        val offsetPx = with(density) { timeToMove.timeOffsetInDp.dp.roundToPx() }
        listState.scrollToItem(timeToMove.timelineElementIndex, offsetPx)
        handleUiEvent(TrackCardEvent.MoveToTrackPointOnMap)
    }

    // Playing back at the end starts again from the first element.
    LaunchedEffect(state.trackPlaybackRestart) {
        if (state.trackPlaybackRestart) {
            listState.scrollToItem(0, 0)
            handleUiEvent(TrackCardEvent.StartTrackPlayback)
        }
    }

    // Playback moves the timeline one step per tick.
    LaunchedEffect(state.trackPlaybackStarted, state.trackPlaybackDurationInMs) {
        if (!state.trackPlaybackStarted) return@LaunchedEffect
        val stepPx = with(density) { state.playbackStepInDp.dp.toPx() }
        while (uiState.value.trackPlaybackStarted) {
            delay(uiState.value.trackPlaybackDurationInMs.toLong().coerceAtLeast(MIN_TICK_MS))
            listState.scrollBy(stepPx)
        }
    }
}

/** Height of the timeline: time scale, event markers, moving status and the playback time. */
private const val TIMELINE_HEIGHT = 118

/** Playback never ticks faster than this. */
private const val MIN_TICK_MS = 16L
