/*
 * Defines a closed set of event values that a consumer can match on: data classes carry payloads,
 * and singletons stand for actions that need no data. Because the interface is sealed, a `when`
 * over it can be exhaustive without an `else` branch.
 */
package track.player

import app.track2.TrackPlayerParameters
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain

sealed interface TrackCardEvent {

    data class Init(
        val trackPlayerParameters: TrackPlayerParameters,
        val trackCardConfiguration: TrackCardConfigurationDomain,
    ) : TrackCardEvent

    data class CalculateTrackPlaybackTime(
        val timelineElementIndex: Int,
        val timeOffsetInDp: Int,
    ) : TrackCardEvent

    data class ChangeTrackPlaybackSpeed(val trackPlaybackSpeed: TimelineZoom) : TrackCardEvent

    data class SaveTrackCardState(val state: TrackCardConfigurationDomain.State) : TrackCardEvent

    data class MoveToTrackEvent(
        val timelineElementIndex: Int,
        val trackEventElementIndex: Int,
    ) : TrackCardEvent

    data class ShowTimelineScrollIndicator(
        val scrollInProgress: Boolean,
        val itemIndex: Int,
        val scrollOffset: Int,
    ) : TrackCardEvent

    /**
     * Both `parameter` and `value` default to null, so an event can be posted with just its name.
     */
    data class PostAnalytics(
        val event: String,
        val parameter: String? = null,
        val value: String? = null,
    ) : TrackCardEvent

    /**
     * Singletons declared as `data object` get a `toString` that prints only their name.
     */
    data object PlusZoom : TrackCardEvent
    data object MinusZoom : TrackCardEvent
    data object StopZooming : TrackCardEvent
    data object MoveToPreviousTrackEvent : TrackCardEvent
    data object MoveToNextTrackEvent : TrackCardEvent
    data object ChangeSensorsPanelState : TrackCardEvent
    data object ChangeParametersPanelState : TrackCardEvent
    data object MoveToTrackPointOnMap : TrackCardEvent
    data object MoveToTrackEventOnMap : TrackCardEvent
    data object IncreaseTrackPlaybackSpeed : TrackCardEvent
    data object DecreaseTrackPlaybackSpeed : TrackCardEvent
    data object Clear : TrackCardEvent
    data object StartTrackPlayback : TrackCardEvent
    data object StopTrackPlayback : TrackCardEvent

    /**
     * A plain `object`, so unlike the `data object` entries, its `toString` uses the default
     * class-name-and-hash form.
     */
    object Idle : TrackCardEvent
}
