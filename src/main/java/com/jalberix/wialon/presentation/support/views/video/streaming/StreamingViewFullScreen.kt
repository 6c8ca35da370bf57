/*
 * Plays a camera channel full screen with its own ExoPlayer, independent of BaseVideoView.
 * startStream queries VideoQueryTask for a link, and handleResult either reports a message or
 * calls playStream. playStream replaces any current player with a new one whose listener marks the
 * stream RUNNING when ready. A player error stops the stream and requests a fresh link through
 * startStream, while a link-query failure stops and reports without retrying. Callers can also
 * pass playStream a link directly.
 */
package com.jalberix.wialon.presentation.support.views.video.streaming

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon_local_1504.R
import app.rating2.LaunchCounter
import app.ui.binding.ViewStreamFullScreenBinding
import app.di2.ViewInjector
import app.list.setInvisible
import app.list.show
import androidx.media3.exoplayer.DefaultRenderersFactory
import app.failure.Failure
import app.usecase.Either
import app.video.VideoQueryTask
import javax.inject.Inject

class StreamingViewFullScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Takes chId before deviceId, the reverse of StreamingView's handleResult; state is checked
     * because the link arrives asynchronously and a stop in the meantime should discard it.
     */
    private fun handleResult(
        chId: Int,
        deviceId: Long,
        postShow: (String) -> Unit,
        result: Either<Failure, String>
    ) = result.fold(
        { failure: Failure ->
            if (state != ScreenState.STOPPED) {
                val message = when (failure) {
                    is Failure.TrafficLimitFailure -> context.getString(R.string.video_traffic_run_out)
                    is Failure.UnitOfflineFailure -> context.getString(R.string.video_unit_offline)
                    else -> context.getString(R.string.live_stream_is_not_available)
                }
                stopStream()
                postShow(message)
                trackStreamStarted(isStarted = false)
            }
        },
        { link: String ->
            if (state != ScreenState.STOPPED) {
                // Passes deviceId and chId on so the player's error handler can request a new
                // link.
                playStream(
                    streamLink = link,
                    deviceId = deviceId,
                    chId = chId,
                    onError = postShow
                )
                trackStreamStarted(isStarted = true)
            }
        }
    )

    @Inject
    lateinit var getStreamLinkFromDevice: VideoQueryTask

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    @Inject
    lateinit var increaseVideoClickCount: LaunchCounter

    val component: ViewInjector by lazy {
        App.fromContext(context).getAppComponent().viewInjectorBuilder().build()
    }

    private var exoPlayer: ExoPlayer? = null
    var streamLink: String? = null
        private set

    private val binding: ViewStreamFullScreenBinding = ViewStreamFullScreenBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    enum class ScreenState {
        RUNNING, STOPPED, LOADING
    }

    var state: ScreenState = ScreenState.STOPPED
    var chId: Int? = null

    init {
        component.inject(this)
        state = ScreenState.STOPPED
    }

    /**
     * Sets chId and LOADING before querying so isStopped is false while the link is pending and
     * handleResult accepts the answer.
     */
    fun startStream(deviceId: Long, chId: Int, onError: (String) -> Unit) {
        this.chId = chId
        state = ScreenState.LOADING
        showProgress(true)

        getStreamLinkFromDevice.withArgs(
            unitId = deviceId,
            channel = chId
        ).execute { result: Either<Failure, String> ->
            handleResult(chId, deviceId, onError, result)
        }
    }

    /**
     * Enum entries are singletons, so identity comparison gives the same result as equality here.
     */
    fun isStopped(): Boolean = state === ScreenState.STOPPED

    fun playStream(streamLink: String, deviceId: Long?, chId: Int?, onError: (String) -> Unit) {
        // Releasing any previous player also sets STOPPED, so state is set back to LOADING right
        // after.
        stopStream()
        this.streamLink = streamLink
        state = ScreenState.LOADING
        showProgress(true)

        val factory = DefaultRenderersFactory(context).apply {
            setEnableDecoderFallback(true)
        }
        exoPlayer = ExoPlayer.Builder(context, factory).build()
        binding.videoView.player = exoPlayer
        val mediaItem = MediaItem.fromUri(Uri.parse(streamLink))
        exoPlayer?.setMediaItem(mediaItem)
        exoPlayer?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(i: Int) {
                when (i) {
                    // 3 is the ready state and 4 the ended state.
                    3 -> {
                        showProgress(false)
                        state = ScreenState.RUNNING
                    }
                    4 -> stopStream()
                }
            }

            // On a playback error a fresh link is requested and the stream restarted.
            override fun onPlayerError(error: PlaybackException) {
                stopStream()
                // A player started through handleResult always has both ids; a direct playStream
                // call with null ids throws here on error. Each error starts a new link query.
                startStream(
                    deviceId = deviceId!!,
                    chId = chId!!,
                    onError = onError
                )
            }
        })
        exoPlayer?.prepare()
        exoPlayer?.playWhenReady = true
    }

    /**
     * Only hides the progress indicator; no idle overlay is shown.
     */
    fun stopStream() {
        exoPlayer?.release()
        exoPlayer = null
        streamLink = null
        state = ScreenState.STOPPED
        showProgress(false)
    }

    private fun showProgress(hasProgress: Boolean) {
        if (hasProgress) binding.progress.show() else binding.progress.setInvisible()
    }

    /**
     * Counts a launch only when a link was obtained; the event records true or false as a string.
     */
    private fun trackStreamStarted(isStarted: Boolean) {
        if (isStarted) increaseVideoClickCount.countLaunch()
        analyticsPostEvent
            .withEvent(
                AnalyticsEvent(
                    event = "video_stream",
                    parameter = "is_video_stream_started",
                    value = isStarted.toString()
                )
            )
            .execute { }
    }
}
