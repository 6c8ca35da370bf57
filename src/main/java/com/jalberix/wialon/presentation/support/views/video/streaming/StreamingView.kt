/*
 * Shows a live camera channel. startStream asks VideoQueryTask for a link for a unit and channel,
 * and handleResult turns the answer into either a running player through BaseVideoView.startPlayer
 * or a user message. stopStream releases everything and returns to the idle overlay. requestStream
 * toggles on state, and failed or ended playback goes through stopStream, so state goes back to
 * STOPPED. A failed link query other than traffic-limit or unit-offline is retried once before
 * giving up.
 */
package com.jalberix.wialon.presentation.support.views.video.streaming

import android.content.Context
import android.util.AttributeSet
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView
import com.jalberix.wialon.presentation.support.views.video.BaseVideoView.PlayerState
import com.jalberix.wialon_local_1504.R
import app.rating2.LaunchCounter
import app.di2.ViewInjector
import app.failure.Failure
import app.usecase.Either
import app.video.VideoQueryTask
import javax.inject.Inject

class StreamingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseVideoView(context, attrs, defStyleAttr) {

    /**
     * Both branches check state first because the query answers asynchronously and the user may
     * have stopped meanwhile; a late answer is then dropped.
     */
    private fun handleResult(
        deviceId: Long,
        chId: Int,
        postShow: (String) -> Unit,
        result: Either<Failure, String>
    ) = result.fold(
        { failure: Failure ->
            if (state != PlayerState.STOPPED) {
                val message = when (failure) {
                    is Failure.TrafficLimitFailure -> context.getString(R.string.video_traffic_run_out)
                    is Failure.UnitOfflineFailure -> context.getString(R.string.video_unit_offline)
                    else ->
                        if (retryCount++ < maxRetries) {
                            startStream(
                                deviceId = deviceId,
                                chId = chId,
                                onError = postShow
                            )
                            // Leaves the failure branch without stopping or reporting, since the
                            // retry keeps the stream loading.
                            return@fold Unit
                        }  else {
                            context.getString(R.string.live_stream_is_not_available)
                        }
                }
                stopStream()
                postShow(message)
                retryCount = 0
                trackStreamStarted(isStarted = false)
            }
        },
        { link: String ->
            if (state != PlayerState.STOPPED) {
                streamLink = link
                startPlayer(
                    link = link,
                    playWhenReady = true,
                    onReady = ::onPlaybackReady,
                    onError = { onPlaybackError(postShow) }
                )
                trackStreamStarted(isStarted = true)
                // Reset on success so a later session again gets its one retry.
                retryCount = 0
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

    var chId: Int? = null

    private var retryCount = 0
    private val maxRetries = 1 // Only 1 reconnect attempt

    init {
        // Must run before any start, because the injected tasks are lateinit; touching component
        // here builds it through the lazy block.
        component.inject(this)
        showIdle()
    }

    /**
     * Both arguments must be non-null; a null throws NullPointerException before any state
     * changes.
     */
    fun startStreamFor(deviceId: Long?, chId: Int?, onError: (String) -> Unit) =
        startStream(deviceId!!, chId!!, onError)

    private fun startStream(deviceId: Long, chId: Int, onError: (String) -> Unit) {
        this.chId = chId
        state = PlayerState.LOADING
        showBuffering()

        getStreamLinkFromDevice.withArgs(unitId = deviceId, channel = chId)
            .execute { result: Either<Failure, String> ->
                handleResult(deviceId, chId, onError, result)
            }
    }

    private fun stopStream() {
        exoPlayer?.release()
        exoPlayer = null
        binding.videoView.player = null
        streamLink = null
        state = PlayerState.STOPPED

        showIdle()
    }

    override fun stopPlayback() {
        stopStream()
    }

    fun requestStream(
        chId: Int,
        deviceId: Long,
        onError: (String) -> Unit
    ) {
        // LOADING and PAUSED ignore the request, so a tap while a link is pending does nothing; a
        // RUNNING stream is stopped instead.
        when (state) {
            PlayerState.LOADING,
            PlayerState.PAUSED -> { }

            PlayerState.STOPPED -> startStream(
                deviceId = deviceId,
                chId = chId,
                onError = onError
            )

            PlayerState.RUNNING -> stopStream()
        }
    }

    private fun onPlaybackReady() {
        state = PlayerState.RUNNING
        showLoading()
    }

    /**
     * Player failures are not retried, unlike link-query failures.
     */
    private fun onPlaybackError(postShowError: (String) -> Unit) {
        stopStream()
        val errorMsg = context.getString(R.string.live_stream_is_not_available)
        postShowError(errorMsg)
    }

    /**
     * Launches are counted only for a started stream; the analytics event is posted for both
     * outcomes and its result is ignored.
     */
    private fun trackStreamStarted(isStarted: Boolean) {
        if (isStarted) {
            increaseVideoClickCount.countLaunch()
        }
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

    /**
     * LOADING counts as active, so a stream still waiting for its link reports true.
     */
    fun isStreamActive(): Boolean =
        state == PlayerState.RUNNING || state == PlayerState.LOADING
}
