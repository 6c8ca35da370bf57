/*
 * Callbacks the presenter uses to drive the timeline screen: progress and control state, hiding
 * content, and showing server time and a loaded timeline.
 */
package app.tellezo

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain

interface VideoTimelineView : LoadingView {
    fun setProgressVisible(visible: Boolean)
    fun hideContent()
    fun setControlsEnabled(enabled: Boolean)
    fun showServerTime(serverTime: ServerTime)
    fun showTimeline(video: VideoTimelineDomain)
}
