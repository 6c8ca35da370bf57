/*
 * Declares what a presenter bound to a VideoTimelineView must offer: loading a day's timeline,
 * choosing a channel, seeking, downloading or opening video, cancelling a download, and releasing
 * itself.
 */
package app.tellezo

import app.model.UnitModel
import app.presentation.BasePresenter2
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import java.util.Calendar
import lannenia.VideoSettings

interface VideoTimelinePresenter : BasePresenter2<VideoTimelineView> {

    fun loadPreviousDay(calendar: Calendar, initiatedBy: Long?, fragment: VideoPlaybackFragment)

    /**
     * Both request ids are nullable, so a load may be made without linking it to an earlier
     * request.
     */
    fun loadTimeline(calendar: Calendar, force: Boolean, requestId: Long?, originalRequestId: Long?, fragment: VideoPlaybackFragment)

    fun refresh()

    fun downloadVideo(videoDescription: VideoTimelineDomain, regionStart: Long, regionEnd: Int, ulId: String)

    fun release()
    fun selectChannel(channel: Int)
    /**
     * The unit may be null; the day is passed as two Long bounds together with the channel.
     */
    fun requestVideoList(
        selectedUnit: UnitModel?,
        selectedDayStart: Long,
        selectedDayEnd: Long,
        channel: Int
    )

    fun seekTo(seconds: Int)
    fun cancelDownload()
    fun openVideo(it: VideoSettings, selectedChannel: Int, activity: VideoPlaybackFragment)
}
