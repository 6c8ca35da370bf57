/*
 * Lists every user action the track setup screen can send, as one sealed type so a handler's when
 * expression can cover each case. Actions carrying data are data classes holding time bounds in
 * milliseconds, an interval, a unit or one event marker; the rest take no arguments and are
 * singletons.
 */
package app.viewmodel.track

import app.list.Period
import app.track2.TrackEventMarker
import app.track2.UnitUiModel

sealed interface TrackSetupEvent {

    data class ChangeFrom(val fromInMs: Long) : TrackSetupEvent

    data class ChangeInterval(val interval: Period) : TrackSetupEvent

    data class ChangeTo(val toInMs: Long) : TrackSetupEvent

    /**
     * Only the event name is required; parameter and value default to null so a bare event name
     * can be logged.
     */
    data class PostAnalytics(val event: String, val parameter: String? = null, val value: String? = null) : TrackSetupEvent

    data class SelectTrackEventMarker(val trackEventMarker: TrackEventMarker) : TrackSetupEvent

    data class SetUnit(val unit: UnitUiModel) : TrackSetupEvent

    data class UnselectTrackEventMarker(val trackEventMarker: TrackEventMarker) : TrackSetupEvent

    object Cancel : TrackSetupEvent

    object Close : TrackSetupEvent

    object Confirm : TrackSetupEvent

    object Dismiss : TrackSetupEvent

    object Pause : TrackSetupEvent

    object Reload : TrackSetupEvent

    object Resume : TrackSetupEvent

    object Retry : TrackSetupEvent

    object Save : TrackSetupEvent

    object SelectAllTrackEventMarkers : TrackSetupEvent

    object DeselectAllTrackEventMarkers : TrackSetupEvent

    object ShowTrack : TrackSetupEvent

    object Start : TrackSetupEvent

}
