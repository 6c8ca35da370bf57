/*
 * Implements the video files repository by forwarding each call to VideoFilesRemote. Only two
 * calls add work of their own: listed files are converted to domain entities, and a failed link
 * request has its API errors mapped before being rethrown.
 */
package app.videofiles

import app.gateway.VideoFilesRepository
import app.usecase.ApiException
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain
import ui.ApiErrorException
import ui.ExceptionMapper

class VideoFilesRepositoryImpl(private val videoRemote: VideoFilesRemote) : VideoFilesRepository {

    override fun deleteVideoFiles(fileIds: List<String>, unitId: Long, token: String) {
        videoRemote.deleteFiles(fileIds, unitId, token)
    }

    override fun downloadVideoFile(
        unitId: Long,
        tag: String,
        channel: Int,
        eventTime: Long,
        startTime: Long,
        duration: Int,
        videoToken: String
    ) {
        // A download request is sent as addTag with every argument in the same order, and nothing
        // is returned.
        videoRemote.addTag(unitId, tag, channel, eventTime, startTime, duration, videoToken)
    }

    override fun getVideoFileUrls(
        fileIds: List<String>,
        unitId: Long,
        token: String
    ): Map<String, String> = videoRemote.fetchFileLinks(fileIds, unitId, token)

    /**
     * An ApiErrorException is replaced by the exception from ExceptionMapper.mapApiError, and any
     * other error is rethrown unchanged.
     */
    @Throws(ApiException::class)
    override fun requestVideoLink(
        time: Long?,
        unitId: Long,
        channel: Int,
        videoToken: String
    ): String = runCatching {
        videoRemote.fetchVideoUrl(time, unitId, channel, videoToken)
    }.getOrElse { error ->
        when (error) {
            is ApiErrorException -> throw ExceptionMapper.mapApiError(error)
            else -> throw error
        }
    }

    override fun getVideoFiles(
        unitId: Long,
        startTime: Long,
        endTime: Long,
        token: String
    ): List<VideoFilesDomain> =
        videoRemote.fetchVideoFiles(unitId, startTime, endTime, token).toDomainList()
}
