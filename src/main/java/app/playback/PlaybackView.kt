/*
 * Declares the playback screen's view calls: turning controls and playback on or off, and showing
 * a timeline, the server time or an error, beyond LoadingView.
 */
package app.playback

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain

interface PlaybackView : LoadingView {

    fun setControlsEnabled(enabled: Boolean)
    fun setPlaybackEnabled(enabled: Boolean)

    fun showTimeline(timeline: VideoTimelineDomain)

    fun showServerTime(serverTime: ServerTime)

    fun showError()
}
