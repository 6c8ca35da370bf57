/*
 * Gives a video surface with a play-button overlay and a progress bar, plus the ExoPlayer setup
 * that subclasses use to play a stream link. A subclass calls startPlayer, which builds one
 * player, attaches it to the view and registers PlayerStateListener. That listener shows the
 * spinner while buffering, passes the ready moment to the caller's onReady, and on end or error
 * calls the subclass's stopPlayback. Subclasses own the state field and releasing the player.
 */
package com.jalberix.wialon.presentation.support.views.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import app.ui.binding.StreamVideoBinding
import app.list.hide
import app.list.setInvisible
import app.list.show
import kotlin.math.abs

abstract class BaseVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DEFAULT_DELAY = 8
    }

    /**
     * Declared before the init block so the inflated children already exist when init hides them;
     * inflating with attach true adds the layout straight into this view.
     */
    protected val binding: StreamVideoBinding =
        StreamVideoBinding.inflate(LayoutInflater.from(context), this, true)

    protected var exoPlayer: ExoPlayer? = null

    var streamLink: String? = null
    /**
     * The base class never assigns it; subclasses drive its transitions.
     */
    var state: PlayerState = PlayerState.STOPPED

    /** When false, the buffering indicator is not shown. */
    var shouldShowControls: Boolean = true

    enum class PlayerState {
        RUNNING, STOPPED, LOADING, PAUSED
    }

    init {
        binding.playButton.hide()
        binding.progressBar.setInvisible()
        // The player's own controller stays hidden; the overlay views in this layout take its
        // place.
        binding.videoView.useController = false
    }

    protected fun showLoading() {
        binding.progressBar.setInvisible()
        binding.playButtonOverlay.hide()
    }

    /**
     * Does nothing when no player exists; the listener is added before seeking so a ready state
     * reached by the seek is not missed.
     */
    fun seekTo(positionMs: Long, onSeekComplete: () -> Unit) {
        exoPlayer?.apply {
            addListener(SeekListener(this, positionMs, onSeekComplete))
            seekTo(positionMs)
        }
    }

    protected fun startPlayer(
        link: String,
        playWhenReady: Boolean,
        onReady: () -> Unit,
        onError: () -> Unit
    ) {
        // A second call while a player exists is ignored, so a subclass must release and null
        // exoPlayer before it can start another link.
        if (exoPlayer != null) return

        val factory = DefaultRenderersFactory(context).apply {
            setEnableDecoderFallback(true)
        }
        exoPlayer = ExoPlayer.Builder(context, factory)
            .setLoadControl(DefaultLoadControl.Builder().build())
            .build()
        binding.videoView.player = exoPlayer
        val mediaItem = MediaItem.fromUri(link)
        exoPlayer?.setMediaItem(mediaItem)
        exoPlayer?.prepare()
        exoPlayer?.playWhenReady = playWhenReady

        exoPlayer?.addListener(PlayerStateListener(onReady, exoPlayer!!, this, onError))
    }

    // Unregisters itself once the player is ready within 50 ms of the requested position.
    private class SeekListener(
        private val player: ExoPlayer,
        private val positionMs: Long,
        private val onComplete: () -> Unit
    ) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // 3 is the ready state; seeking to 10000 ms and landing at 10030 ms completes, while
            // landing at 10080 ms leaves the listener waiting for a later state change.
            if (playbackState == 3 && abs(player.currentPosition - positionMs) <= 50) {
                player.removeListener(this)
                onComplete()
            }
        }
    }

    private class PlayerStateListener(
        private val callback: () -> Unit,
        private val player: ExoPlayer,
        private val view: BaseVideoView,
        private val onError: () -> Unit
    ) : Player.Listener {
        /**
         * States 2, 3 and 4 are buffering, ready and ended; after ready or ended the listener
         * detaches, so later rebuffering no longer shows the spinner.
         */
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                2 -> view.showBuffering()
                3 -> {
                    callback()
                    player.removeListener(this)
                }
                4 -> {
                    view.stopPlayback()
                    player.removeListener(this)
                }
            }
        }

        /**
         * The subclass tears the player down before the caller's error callback runs.
         */
        override fun onPlayerError(error: PlaybackException) {
            view.stopPlayback()
            onError()
            player.removeListener(this)
        }
    }

    protected fun showBuffering() {
        if (shouldShowControls) {
            binding.progressBar.show()
            binding.playButtonOverlay.hide()
        }
    }

    protected fun showIdle() {
        binding.playButtonOverlay.show()
        binding.playButton.show()
        binding.progressBar.setInvisible()
    }

    abstract fun stopPlayback()

    fun setStreamName(title: String) {
        binding.camNameTextView.text = title
    }
}
