/*
 * Drives the video timeline screen by passing picker, camera and full-screen requests to the
 * navigator, posting analytics and loading a chosen playback interval. showPosition starts a
 * one-minute timer, listens once for the timeline-updated event and then sends the load command.
 * Whichever comes first among that event, the command's failure and the timeout shows the timeline
 * or an error. The timer and the event subscription are shared state that onStop cancels, and
 * onResume fetches the server time for display.
 */
package app.playback

import android.os.CountDownTimer
import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.failure.Failure
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import app.video.ExecuteVideoCommand
import app.model.UnitModel
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import lannenia.VideoSettings
import java.util.Calendar

/**
 * Presenter for timeline screen.
 */
class VideoTimelinePresenter(subscriber: EventSubscriber,
                             private val navigator: Navigator,
                             private val serverTime: SessionStateTask,
                             private val loadPlayback: ExecuteVideoCommand,
                             private val getUnitWithState: CurrentUnitProvider,
                             private val sessionRepository: AppSession,
                             private val analyticsPostEvent: PostAnalyticsEvent)
    : EventRegistry<PlaybackView>(subscriber), PlaybackActions {

    // Gives up waiting for the timeline update after one minute.
    private val timeoutTimer = object : CountDownTimer(60 * 1000L, 1000) {
        // Both the error and the unsubscribe run inside withView, so they happen only while a view
        // is attached, and no resolution analytics is sent on this path.
        override fun onFinish() {
            withView { v ->
                v.showError()
                unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
            }
        }
        override fun onTick(millisUntilFinished: Long) {}
    }

    override fun onStart() {
        analyticsPostEvent.withEvent(AnalyticsEvent("camera_switch")).execute {}
    }

    override fun showDateTimePicker(dateAndTime: Calendar,
                                    isFrom: Boolean,
                                    minDate: Long?,
                                    maxDate: Long?,
                                    playbackController: VideoTimelineFragment) {
        navigator.showDateTimePicker(dateAndTime, isFrom, minDate, maxDate, playbackController)
    }

    override fun showCameraSelect(videoSettings: VideoSettings, selectedCameraId: Int, playbackController: VideoTimelineFragment) {
        navigator.showCameraSelect(videoSettings, selectedCameraId, playbackController)
    }

    override fun showVideoFile(videoTimelineDomain: VideoTimelineDomain,
                               unitId: Long,
                               cameraId: Int,
                               cameraName: String) {
        navigator.showVideoFile(videoTimelineDomain, unitId, cameraId, cameraName)
        analyticsPostEvent.postEvent(AnalyticsEvent("full_screen_video", "full_screen_tab", "playback"))
    }

    override fun onStop() {
        // Cancels any pending wait for the timeline, then leaves the controls disabled and
        // playback enabled.
        timeoutTimer.cancel()
        unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
        withView {
            it.setControlsEnabled(false)
            it.setPlaybackEnabled(true)
        }
    }

    override fun trackPlaybackOffset(offsetDays: Int) {
        analyticsPostEvent.postEvent(AnalyticsEvent("playback_interval", "playback_offset", "$offsetDays"))
    }

    override fun showPosition(unit: UnitModel, startTimeMs: Long, endTimeMs: Long, cameraId: Int) {
        // Milliseconds are truncated to whole seconds, e.g. 90500 becomes 90, and these second
        // values are what get compared with the timeline's start and end below.
        val from = startTimeMs / 1000
        val to = endTimeMs / 1000
        // The unit's answer comes as an event the bus keeps for nobody, and it can come before the
        // command's own answer is handled here: listen for it before the command goes out
        withView { view ->
            timeoutTimer.start()
            subscribeOnce(EventType.VIDEO_TIMELINE_UPDATED) {
                timeoutTimer.cancel()
                val unit: AppUnit? = getUnitWithState.getCurrentUnit()
                val data = unit?.videoTimeline
                // Three cases count as errors: no timeline or no segments, a start before the
                // timeline's start, or an end after its end. For a timeline 100..500, a request
                // from 50 fails.
                val error = if (data == null || data.timelineSegments.isNullOrEmpty()) {
                    view.showError()
                    sendPlaybackResolved(false)
                    true
                } else if (from < data.startTime) {
                    view.showError()
                    sendPlaybackResolved(false)
                    true
                } else if (to > data.endTime) {
                    view.showError()
                    sendPlaybackResolved(false)
                    true
                } else false
                if (!error) {
                    // data is non-null here because the null case set error to true. Clipping can
                    // still leave nothing, e.g. when the whole interval falls in a gap between
                    // segments.
                    val domain = clipTimeline(data!!, from, to)
                    if (domain.timelineSegments.isNullOrEmpty()) {
                        view.showError()
                        sendPlaybackResolved(false)
                    } else {
                        // The clipped copy has no time zone of its own, so it takes the session's
                        // server time zone before display.
                        domain.timeZone = sessionRepository.getServerTime().timeZone
                        view.showTimeline(domain)
                        sendPlaybackResolved(true)
                    }
                }
                // Runs after every outcome of the handler, so a later update event is not handled
                // again.
                unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
            }
        }
        // Only a failure is acted on here; it stops the timer and listener, because a success is
        // handled through the VIDEO_TIMELINE_UPDATED event above.
        loadPlayback.withArgs(unit.id, from, to, cameraId).execute { result ->
            result.fold({
                timeoutTimer.cancel()
                unsubscribe(EventType.VIDEO_TIMELINE_UPDATED)
                withView { view -> view.showError() }
                sendPlaybackResolved(false)
            }, {})
        }
    }

    override fun trackPlaybackDuration(durationMinutes: Int) {
        analyticsPostEvent.postEvent(AnalyticsEvent("playback_interval", "playback_duration", "$durationMinutes"))
    }

    override fun onResume() {
        // Failures are dropped; a success is cast to ServerTime and shown on the view if one is
        // attached.
        serverTime.execute { result -> result.fold(::ignoreServerError) { onServerTime(it as ServerTime) } }
    }

    override fun showTimePicker(dateAndTime: Calendar, maxTime: Long?, playbackController: VideoTimelineFragment) {
        navigator.showTimePicker(dateAndTime, maxTime, playbackController)
    }

    /**
     * Keeps segments that overlap the open interval and trims them to it. With from 100 and to
     * 200, segment 80..150 becomes 100..150 and 190..260 becomes 190..200, while 200..250 is
     * dropped because its start is not below to. The result keeps updateTime and uses from and to
     * as its bounds.
     */
    private fun clipTimeline(domain: VideoTimelineDomain, from: Long, to: Long): VideoTimelineDomain {
        val segments: MutableList<TimelineSegmentDomain> = ArrayList()
        for (segment in domain.timelineSegments) {
            if (segment.endTime > from && segment.startTime < to) {
                val start = if (segment.startTime <= from) from else segment.startTime
                val last = if (segment.endTime >= to) to else segment.endTime
                segments.add(TimelineSegmentDomain(start, last))
            }
        }
        return VideoTimelineDomain(domain.updateTime, from, to, segments)
    }

    private fun ignoreServerError(failure: Failure) {}

    private fun onServerTime(time: ServerTime) = withView { view -> view.showServerTime(time) }

    /**
     * Posts "true" or "false" for whether the requested interval produced a displayable timeline.
     */
    private fun sendPlaybackResolved(isResolved: Boolean) {
        analyticsPostEvent.withEvent(
                AnalyticsEvent("video_playback", "is_video_playback_resolved", isResolved.toString())
        ).execute {}
    }
}
