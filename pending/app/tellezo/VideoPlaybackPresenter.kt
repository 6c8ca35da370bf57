/*
 * Drives the video playback screen: most actions open a navigator screen or post an analytics
 * event, while requestVideoList runs the playback command, waits for a VIDEO_TIMELINE_UPDATED
 * event and reads the current unit's timeline. That timeline is range-checked, clipped to the
 * request and shown, or else content is hidden. One shared 60-second timer bounds the wait, and
 * release cancels it together with the subscription.
 */
package app.tellezo

import android.os.CountDownTimer
import app.rating2.LaunchCounter
import app.event.EventSubscriber
import app.event.EventType.VIDEO_TIMELINE_UPDATED
import app.gateway.AppSession
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import app.video.ExecuteVideoCommand
import app.tellezo.VideoPlaybackFragment
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import lannenia.VideoSettings
import java.util.Calendar

class VideoPlaybackPresenter(
    subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val serverTime: SessionStateTask,
    private val loadPlayback: ExecuteVideoCommand,
    private val getUnitWithState: CurrentUnitProvider,
    private val sessionRepository: AppSession,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val increaseVideoClickCount: LaunchCounter
) : EventRegistry<VideoTimelineView>(subscriber),
    VideoTimelinePresenter {

    // Hides the timeline and stops waiting if no timeline update arrives within a minute
    private val timeoutTimer = object : CountDownTimer(60_000, 1_000) {
        // Runs on the view only if the minute ends without a cancel; unsubscribing here keeps a
        // late update from showing a timeline after content was hidden.
        override fun onFinish() = runOnView {
            hideContent()
            unsubscribe(VIDEO_TIMELINE_UPDATED)
        }
        override fun onTick(millisUntilFinished: Long) {}
    }

    override fun loadTimeline(
        dateAndTime: Calendar,
        isStart: Boolean,
        minDate: Long?,
        maxDate: Long?,
        playbackController: VideoPlaybackFragment
    ) {
        navigator.openTimePicker(dateAndTime, isStart, minDate, maxDate, playbackController)
    }

    override fun refresh() {
        analyticsPostEvent.withEvent(AnalyticsEvent("camera_switch")).execute {}
    }

    override fun loadPreviousDay(
        dateAndTime: Calendar,
        minDate: Long?,
        playbackController: VideoPlaybackFragment
    ) {
        navigator.openDatePicker(dateAndTime, minDate, playbackController)
    }

    override fun downloadVideo(
        videoTimelineDomain: VideoTimelineDomain,
        unitId: Long,
        duration: Int,
        cameraName: String
    ) {
        navigator.openVideoTimeline(videoTimelineDomain, unitId, duration, cameraName)
        analyticsPostEvent.postEvent(
            AnalyticsEvent("full_screen_video", "full_screen_tab", "playback")
        )
    }

    /**
     * Cancels any pending wait from requestVideoList and returns the view to idle, with progress
     * hidden and controls enabled.
     */
    override fun release() {
        timeoutTimer.cancel()
        unsubscribe(VIDEO_TIMELINE_UPDATED)
        runOnView {
            setProgressVisible(false)
            setControlsEnabled(true)
        }
    }

    override fun selectChannel(offset: Int) {
        analyticsPostEvent.postEvent(
            AnalyticsEvent("playback_interval", "playback_offset", offset.toString())
        )
    }

    override fun requestVideoList(
        unit: UnitModel,
        startDate: Long,
        endDate: Long,
        channel: Int
    ) {
        // The command takes seconds, so milliseconds are truncated by integer division, e.g.
        // 90_999 ms becomes 90 s; every range check below uses these second values.
        val startDateSeconds = startDate / 1000
        val endDateSeconds = endDate / 1000
        // A faulted command hides content and reports an unresolved playback; success only begins
        // waiting for the timeline update.
        loadPlayback
            .withArgs(unit.id, startDateSeconds, endDateSeconds, channel)
            .execute { isInteractorFaulted ->
                isInteractorFaulted.fold(
                    { runOnView { hideContent() }.also { reportPlaybackResolved(false) } },
                    {
                        runOnView {
                            // The timer starts before subscribing, so if no VIDEO_TIMELINE_UPDATED
                            // arrives within 60 s, onFinish hides content and drops the
                            // subscription.
                            timeoutTimer.start()
                            subscribeOnce(VIDEO_TIMELINE_UPDATED) {
                                timeoutTimer.cancel()
                                val currentUnit = getUnitWithState.getCurrentUnit()
                                // Hides content when there is no unit, no timeline, no segments,
                                // or the requested range is not inside the timeline;
                                // isInTimelineRange is reached only after the unit and timeline
                                // are known non-null.
                                if (
                                    currentUnit == null ||
                                    currentUnit.videoTimeline == null ||
                                    currentUnit.videoTimeline?.timelineSegments.isNullOrEmpty() ||
                                    !isInTimelineRange(currentUnit, startDateSeconds, endDateSeconds)
                                ) {
                                    hideContent()
                                    reportPlaybackResolved(false)
                                } else {
                                    val newTimelineDomain =
                                        clipSegments(currentUnit.videoTimeline!!, startDateSeconds, endDateSeconds)
                                    // Clipping can still leave nothing when every segment lies
                                    // outside the range or only touches its edges.
                                    if (newTimelineDomain.timelineSegments.isNullOrEmpty()) {
                                        hideContent()
                                        reportPlaybackResolved(false)
                                    } else {
                                        // The clipped timeline takes the session's server time
                                        // zone before being shown, and only this path increments
                                        // the launch counter.
                                        newTimelineDomain.timeZone = sessionRepository.serverTime.timeZone
                                        showTimeline(newTimelineDomain)
                                        reportPlaybackResolved(true)
                                    }
                                }
                                unsubscribe(VIDEO_TIMELINE_UPDATED)
                            }
                        }
                    }
                )
            }
    }

    override fun seekTo(position: Int) {
        analyticsPostEvent.postEvent(
            AnalyticsEvent("playback_interval", "playback_duration", position.toString())
        )
    }

    override fun cancelDownload() {
        // Fetches the server time and passes it to showServerTime; a faulted result is ignored and
        // leaves the view unchanged.
        serverTime
            .execute { isInteractorFaulted ->
                isInteractorFaulted.fold(
                    { },
                    { runOnView { showServerTime(it) } }
                )
            }
    }

    override fun openVideo(videoSettings: VideoSettings, channel: Int, playbackController: VideoPlaybackFragment) {
        navigator.openVideoSettingsDialog(videoSettings, channel, playbackController)
    }

    /**
     * Increments the launch counter only on a resolved playback, but posts the video_playback
     * event with its true or false flag either way.
     */
    private fun reportPlaybackResolved(resolved: Boolean) {
        if (resolved) {
            increaseVideoClickCount.countLaunch()
        }
        analyticsPostEvent.withEvent(
            AnalyticsEvent("video_playback", "is_video_playback_resolved", resolved.toString())
        ).execute {}
    }

    /**
     * Keeps segments overlapping the range and trims them to it: for 100 to 200, segment 50 to 150
     * becomes 100 to 150, 180 to 250 becomes 180 to 200, and 200 to 300 or 20 to 100 are dropped,
     * since touching an edge is not overlap. The result spans exactly the requested range and
     * keeps the source updateTime.
     */
    private fun clipSegments(
        timelineDomain: VideoTimelineDomain,
        startDateSeconds: Long,
        endDateSeconds: Long
    ): VideoTimelineDomain {
        val clippedSegments = mutableListOf<TimelineSegmentDomain>()
        timelineDomain.timelineSegments.forEach { timelineSegmentDomain ->
            if ((timelineSegmentDomain.endTime > startDateSeconds) && (timelineSegmentDomain.startTime < endDateSeconds)) {
                clippedSegments.add(
                    TimelineSegmentDomain(
                        if (timelineSegmentDomain.startTime <= startDateSeconds) startDateSeconds else timelineSegmentDomain.startTime,
                        if (timelineSegmentDomain.endTime >= endDateSeconds) endDateSeconds else timelineSegmentDomain.endTime
                    )
                )
            }
        }
        return VideoTimelineDomain(
            timelineDomain.updateTime,
            startDateSeconds,
            endDateSeconds, clippedSegments
        )
    }

    /**
     * True only when the requested range lies wholly inside the timeline: 100 to 200 fits a
     * timeline of 50 to 250 but not one of 150 to 250.
     */
    private fun isInTimelineRange(currentUnit: UnitModel?, startDateSeconds: Long, endDateSeconds: Long): Boolean {
        return startDateSeconds >= currentUnit!!.videoTimeline!!.startTime &&
                endDateSeconds <= currentUnit.videoTimeline!!.endTime
    }

    companion object
}
