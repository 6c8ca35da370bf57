/*
 * Forwards the stream settings stored by configure to the PlaybackController, one setter per
 * non-null value, and calls stopStreams when none is set. Each configure call replaces all five
 * fields, so omitted arguments become null and are skipped.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.UseCase

class SettingsUpdateTask(
    private val repository: PlaybackController,
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {
    private var autoPlay: Boolean? = null
    private var length: Int? = null
    private var quality: Int? = null
    private var size: Int? = null
    private var streamingEnabled: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        autoPlay?.run { repository.setAutoPlay(this) }
        length?.run { repository.setChannelCount(this) }
        quality?.run { repository.setStreamQuality(this) }
        size?.run { repository.setBufferSize(this) }
        streamingEnabled?.run { repository.setStreamingEnabled(this) }
        // For example, configure(streamQuality = 2) runs only setStreamQuality(2), while
        // configure() with no arguments leads straight to stopStreams.
        if (autoPlay == null && length == null && quality == null && size == null && streamingEnabled == null) {
            repository.stopStreams()
        }
        return toRight { }
    }

    fun configure(streamAutoStart: Boolean? = null,
                  video4Statrt: Int? = null,
                  streamQuality: Int? = null,
                  streamBuffer: Int? = null,
                  streamEnable: Boolean? = null
    ) = apply {
        this.autoPlay = streamAutoStart
        // video4Statrt is kept as length and reaches setChannelCount.
        this.length = video4Statrt
        this.quality = streamQuality
        this.size = streamBuffer
        this.streamingEnabled = streamEnable
    }
}
