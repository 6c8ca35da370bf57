package app.playback

import app.mvp.BasePresenter2

/**
 * Presenter contract bound to VideoTimelineView through BasePresenter2.
 */
interface VideoTimelineInteractor : BasePresenter2<VideoTimelineView> {

    fun setPlayback(isMapVisible: Boolean, unitId: Long, cameraId: Int)

    fun seekTo(timeMs: Long)

    /**
     * Callers may pass null for startTimeMs, unitUtc and hoursSize.
     */
    fun loadVideoTimeline(
            unitId: Long,
            channelsMask: Int,
            cameraName: String,
            startTimeMs: Long?,
            unitUtc: Long?,
            hoursSize: Int?)

    fun onTimeSelected(timeMs: Long)

    fun loadUnit()
}
