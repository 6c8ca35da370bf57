package video.service

import app.network.ResponseUnwrapper
import app.videofiles.VideoFilesRemote
import com.jalberix.wialon.data.repository.video.VideoFilesData
import ui.UrlHelper
import video.remote.VideoFilesApi

/**
 * Each call reads urlHelper.baseUrl when made, and unwrap turns error results into exceptions.
 */
class VideoRepository(
    private val videoApi: VideoFilesApi,
    private val urlHelper: UrlHelper
): ResponseUnwrapper(), VideoFilesRemote {
    override fun fetchFileLinks(
        fileIds: List<String>,
        action: Long,
        token: String
    ): Map<String, String> {
        return unwrap(videoApi.getFileUrls(urlHelper.baseUrl, fileIds, action, token))
    }

    override fun deleteFiles(fileIds: List<String>, action: Long, token: String) {
        // The result is discarded; unwrap only serves to throw on an error.
        unwrap(videoApi.deleteFiles(urlHelper.baseUrl, fileIds, action, token))
    }

    override fun addTag(
        fileNamePrefix: Long,
        tag: String,
        user: Int,
        startTime: Long,
        endTime: Long,
        videoDync: Int,
        token: String
    ) {
        // The result is discarded; unwrap only serves to throw on an error.
        unwrap(
            videoApi.requestDownload(
                urlHelper.baseUrl,
                fileNamePrefix,
                tag,
                user,
                startTime,
                endTime,
                videoDync,
                token
            )
        )
    }

    override fun fetchVideoFiles(
        videoId: Long,
        startTime: Long,
        endTime: Long,
        token: String
    ): List<VideoFilesData> {
        return unwrap(videoApi.getVideoFiles(urlHelper.baseUrl, videoId, startTime, endTime, token))
    }

    override fun fetchVideoUrl(
        videoId: Long?,
        videoChannelNumber: Long,
        user: Int,
        token: String
    ): String {
        // Here videoId, which may be null, comes before the base URL, unlike the other calls.
        return unwrap(videoApi.getStreamId(videoId, urlHelper.baseUrl, videoChannelNumber, user, token))
    }
}
