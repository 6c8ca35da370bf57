package app.playback

import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import app.model.UnitModel
import app.mvp.BasePresenter2
import java.util.Calendar
import lannenia.VideoSettings

/**
 * Actions of the playback screen. The picker and camera-select methods send their results back to
 * the given fragment.
 */
interface PlaybackActions : BasePresenter2<PlaybackView> {

    fun onStart()
    fun onStop()
    fun onResume()

    fun showVideoFile(videoTimelineDomain: VideoTimelineDomain, unitId: Long, cameraId: Int, cameraName: String)

    fun showCameraSelect(
        videoSettings: VideoSettings,
        selectedCameraId: Int,
        listener: VideoTimelineFragment
    )

    fun showTimePicker(dateTime: Calendar, maxTime: Long?, listener: VideoTimelineFragment)
    fun showDateTimePicker(
        dateTime: Calendar,
        isFrom: Boolean,
        minDate: Long?,
        maxDate: Long?,
        listener: VideoTimelineFragment
    )

    fun trackPlaybackOffset(offsetDays: Int)
    fun trackPlaybackDuration(durationMinutes: Int)
    /**
     * startTimeMs and endTimeMs bound the requested interval, and cameraId selects the camera.
     */
    fun showPosition(unit: UnitModel, startTimeMs: Long, endTimeMs: Long, cameraId: Int)
}
