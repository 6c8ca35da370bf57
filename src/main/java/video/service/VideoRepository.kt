/*
 * Implements VideoFilesRemote by sending each request through VideoFilesApi, reading the base URL
 * from UrlHelper on every call. It then unwraps the result, so a server error becomes a thrown
 * exception instead of a returned value. No state is kept between calls beyond the two injected
 * dependencies.
 */
package video.service

import app.network.ResponseUnwrapper
import app.videofiles.VideoFilesRemote
import com.jalberix.wialon.data.repository.video.VideoFilesData
import ui.UrlHelper
import video.remote.VideoFilesApi

class VideoRepository(
    private val videoApi: VideoFilesApi,
    private val urlHelper: UrlHelper
): ResponseUnwrapper(), VideoFilesRemote {
    override fun fetchFileLinks(
        fileIds: List<String>,
        unitId: Long,
        token: String
    ): Map<String, String> {
        return unwrap(videoApi.getFileUrls(urlHelper.baseUrl, fileIds, unitId, token))
    }

    override fun deleteFiles(fileIds: List<String>, unitId: Long, token: String) {
        // The unwrapped value is discarded; the call matters only for throwing when the server
        // reports an error.
        unwrap(videoApi.deleteFiles(urlHelper.baseUrl, fileIds, unitId, token))
    }

    override fun addTag(
        unitId: Long,
        tag: String,
        channel: Int,
        eventTime: Long,
        startTime: Long,
        duration: Int,
        token: String
    ) {
        // Tagging goes through the API's requestDownload call, which receives the tag, channel and
        // time window unchanged.
        unwrap(
            videoApi.requestDownload(
                urlHelper.baseUrl,
                unitId,
                tag,
                channel,
                eventTime,
                startTime,
                duration,
                token
            )
        )
    }

    override fun fetchVideoFiles(
        unitId: Long,
        startTime: Long,
        endTime: Long,
        token: String
    ): List<VideoFilesData> {
        return unwrap(videoApi.getVideoFiles(urlHelper.baseUrl, unitId, startTime, endTime, token))
    }

    override fun fetchVideoUrl(
        time: Long?,
        unitId: Long,
        channel: Int,
        token: String
    ): String {
        // Here time, which may be null, comes before the base URL, unlike the other calls.
        return unwrap(videoApi.getStreamId(time, urlHelper.baseUrl, unitId, channel, token))
    }
}
