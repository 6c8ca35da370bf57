/*
 * Holds the immutable playback screen state for one unit's track: the track data and colour
 * mappings, the requested time window, timeline geometry and position, playback flags, and the
 * events and card state shown beside the map. Every property has a default, so a bare constructor
 * call gives a valid starting state, and changes are made with the data-class copy.
 */
package track.player

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import eventcard.UnitEventCardModel
import app.model.UnitModel
import app.track2.TrackSpeedColorMapping
import app.tracks.TrackPoint
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * The card starts COLLAPSED with both flags false, all time values start at zero, and
 * isAllEventsShow starts true. playbackStepInDp is the only Int that defaults to 1 rather than 0.
 * formattedTrackPlaybackTime pairs a required text with an optional second part, so it starts as
 * an empty string and null.
 */
data class TrackPlayerUiState(
    val trackCardConfiguration: TrackCardConfigurationDomain = TrackCardConfigurationDomain(
        TrackCardConfigurationDomain.State.COLLAPSED,
        false,
        false
    ),
    val unit: UnitModel? = null,
    val trackInfo: TracksInfo? = null,
    val trackSpeedColorMappings: List<TrackSpeedColorMapping> = emptyList(),
    val fromInMs: Long = 0L,
    val toInMs: Long = 0L,
    // UTC as Android's TimeZone.getTimeZone("UTC") gives it (a SimpleTimeZone); a JVM host gives another type.
    val timeZone: SimpleTimeZone = SimpleTimeZone(0, "UTC"),
    val zoom: PlaybackSpeed = PlaybackSpeed.X1,
    val timelineWidthInDp: Int = 0,
    val timelineElementIndex: Int = 0,
    val timeOffsetInDp: Int = 0,
    val timeOffsetInMs: Long = 0L,
    val trackPlaybackTimeInMs: Long = 0L,
    val formattedTrackPlaybackTime: Pair<String, String?> = "" to null,
    val trackPlaybackStarted: Boolean = false,
    val timelineStart: Boolean = false,
    val timelineEnd: Boolean = false,
    val trackPlaybackRestart: Boolean = false,
    val trackPlaybackSpeed: TimelineZoom = TimelineZoom.X100,
    val trackPlaybackDurationInMs: Int = 0,
    val timelineElements: List<TimelineElementUiModel> = emptyList(),
    val trackEventToMove: TrackEventToMove? = null,
    val timeToMove: TimeToMove? = null,
    val trackPlaybackPoint: TrackPoint? = null,
    val speedColorInHex: String? = null,
    val zooming: Boolean = false,
    val movingStatusLoaded: Boolean = false,
    val movingStatusRebuilding: Boolean = false,
    val leftScrollIndicatorVisible: Boolean = false,
    val rightScrollIndicatorVisible: Boolean = false,
    val allEventsCount: Int = 0,
    val eventsToShow: List<UnitEventCardModel> = emptyList(),
    val isAllEventsShow: Boolean = true,
    val selectedEvent: UnitEvent? = null,
    val trackCardState: TrackCardConfigurationDomain.State? = null,
    val unitEventsToShow: List<UnitEvent>? = null,
    val serverTime: ServerTime? = null,
    val trackPlaybackOutOfRange: Boolean = false,
    val scrollLocked: Boolean = false,
    val playbackStepInDp: Int = 1
) {
    // The companion has no members, but it still gives other files a TrackPlayerUiState.Companion
    // receiver for extension declarations.
    companion object
}
