/*
 * Controls video playback settings and state: quality, buffer size, stream and channel limits,
 * autoplay, enabling, stopping and clearing. Per-unit stream settings are stored either by index
 * or by unit id and version. State queries return Boolean flags or maps from Long ids to Boolean.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface PlaybackController {
    /**
     * May return null, as getStreamSettings does for a file with nothing stored.
     */
    fun getUnitStreamsSettings(index: Long): UnitStreamsSettings?
    fun isStreamingEnabled(): Boolean
    /**
     * May return null.
     */
    fun getStreamUrl(): String?
    fun getStreamSettings(unitId: Long, version: String): UnitStreamsSettings?
    fun isPlaying(): Boolean
    fun setStreamQuality(quality: Int)
    fun clearStreams()
    fun getStreamStates(): Map<Long, Boolean>
    fun setBufferSize(size: Int)
    fun isRecording(): Boolean
    fun stopStreams()
    fun setMaxStreams(max: Int)
    fun setChannelCount(count: Int)
    fun setAutoPlay(autoPlay: Boolean)
    fun isMuted(): Boolean
    /**
     * Writes under the same Long index that getUnitStreamsSettings reads from.
     */
    fun putUnitStreamsSettings(index: Long, unitStreamsSettings: UnitStreamsSettings)
    /**
     * Stores settings by a Long configuration and a stream name, separately from the index-based
     * put.
     */
    fun saveStreamSettings(configuration: Long, streamName: String, streamSettings: UnitStreamsSettings)
    fun setVideoQuality(quality: Int)
    fun getStreamAvailability(): Map<Long, Boolean>
    fun setStreamingEnabled(enabled: Boolean)
}
