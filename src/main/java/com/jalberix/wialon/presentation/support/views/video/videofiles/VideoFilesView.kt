/*
 * A video view that uses the inherited PlayerState as a small state machine. loadStream prepares a
 * file without playing it and moves STOPPED to LOADING, then to PAUSED with the duration reported
 * once the player is ready. playStream starts playback from STOPPED or PAUSED and moves to
 * LOADING, then to RUNNING. Any player error returns the view to STOPPED, and stopPlayback
 * releases the player so that the next load starts again from STOPPED.
 */
package com.jalberix.wialon.presentation.support.views.video.videofiles

import android.content.Context
import android.util.AttributeSet
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView.PlayerState

class VideoFilesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseVideoView(context, attrs, defStyleAttr) {

    var chId: Int? = null

    init {
        shouldShowControls = false
    }

    fun pausePlayback() {
        exoPlayer?.playWhenReady = false
        state = PlayerState.PAUSED
    }

    override fun stopPlayback() {
        resetPlayer()
    }

    /**
     * LOADING counts as playing, so a start that is still pending already reports true.
     */
    fun isPlaying(): Boolean = (state == PlayerState.RUNNING || state == PlayerState.LOADING)

    fun playStream(chId: Int, streamLink: String, onError: (String) -> Unit) {
        // RUNNING and LOADING are ignored, so repeated calls never restart a stream that is
        // already running or starting.
        when (state) {
            PlayerState.RUNNING -> {}
            PlayerState.LOADING -> {}
            PlayerState.STOPPED,
            PlayerState.PAUSED -> {
                startStream(streamLink, chId, onError)
            }
        }
    }

    fun loadStream(
        streamLink: String?,
        onPrepared: (duration: Int) -> Unit,
        onVideoError: () -> Unit
    ) {
        // A load only starts from STOPPED; a null link or any other state reports an error at once
        // and leaves the state unchanged.
        if (streamLink != null && state == PlayerState.STOPPED) {
            this.streamLink = streamLink
            state = PlayerState.LOADING
            showBuffering()
            startPlayer(
                link = streamLink,
                playWhenReady = false,
                onReady = { handlePrepared(onPrepared) },
                onError = { handleVideoError(onVideoError) }
            )
        } else {
            onVideoError.invoke()
        }
    }

    private fun resetPlayer() {
        // The player is released before the reference is dropped and the surface is detached, so
        // the old player does not keep its resources.
        exoPlayer?.release()
        exoPlayer = null
        binding.videoView.player = null
        streamLink = null
        // Going back to STOPPED lets loadStream accept the view again after a recycle.
        state = PlayerState.STOPPED
    }

    private fun startStream(
        link: String,
        chId: Int,
        onError: (String) -> Unit
    ) {
        this.chId = chId
        streamLink = link
        state = PlayerState.LOADING
        showBuffering()
        startPlayer(
            link = link,
            playWhenReady = true,
            onReady = { onStreamReady() },
            onError = { handleVideoError { onError("Stream playback error") } }
        )
    }

    private fun onStreamReady() {
        showLoading()
        state = PlayerState.RUNNING
    }

    private fun handlePrepared(onPrepared: (duration: Int) -> Unit) {
        state = PlayerState.PAUSED
        showLoading()
        // A missing or non-positive duration is reported as 0; for example, a duration of 90000 is
        // passed on as 90000, and an unset negative value is passed on as 0.
        val dur = exoPlayer?.duration?.takeIf { it > 0 }?.toInt() ?: 0
        onPrepared.invoke(dur)
    }

    private fun handleVideoError(onVideoError: () -> Unit) {
        // Returning to STOPPED lets a later loadStream or playStream retry on this view.
        state = PlayerState.STOPPED
        showLoading()
        onVideoError.invoke()
    }
}
