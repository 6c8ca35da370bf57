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

    fun showVideoFile(unit: VideoTimelineDomain, fileId: Long, cameraId: Int, cameraName: String)

    fun showCameraSelect(
        videoSettings: VideoSettings,
        selectedCameraId: Int,
        listener: VideoTimelineFragment
    )

    fun showTimePicker(dateTime: Calendar, maxTime: Long?, listener: VideoTimelineFragment)
    fun showDateTimePicker(
        dateTime: Calendar,
        withTime: Boolean,
        minDate: Long?,
        maxDate: Long?,
        listener: VideoTimelineFragment
    )

    fun showCamera(position: Int)
    fun hideCamera(position: Int)
    /**
     * from and to bound the requested interval, and type selects its kind.
     */
    fun showPosition(unit: UnitModel, from: Long, to: Long, type: Int)
}
