/*
 * Presenter contract for a VideoTimelineView: binding playback to a unit and camera, seeking,
 * loading a camera's timeline, handling a picked time and loading the unit.
 */
package app.playback

import app.mvp.BasePresenter2

interface VideoTimelineInteractor : BasePresenter2<VideoTimelineView> {

    fun setPlayback(isMapVisible: Boolean, unitId: Long, cameraId: Int)

    fun seekTo(timeMs: Long)

    /**
     * Callers may pass null for eventTime, startTime and duration.
     */
    fun loadVideoTimeline(
            unitId: Long,
            camId: Int,
            tag: String,
            eventTime: Long?,
            startTime: Long?,
            duration: Int?)

    fun onTimeSelected(timeMs: Long)

    fun loadUnit()
}
