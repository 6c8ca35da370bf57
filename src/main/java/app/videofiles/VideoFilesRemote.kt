/*
 * Declares the remote calls behind the video repository: deleting and listing a unit's files,
 * adding a tag, getting a video URL and getting links for file IDs.
 */
package app.videofiles

import com.jalberix.wialon.data.repository.video.VideoFilesData

interface VideoFilesRemote {
    fun deleteFiles(fileIds: List<String>, unitId: Long, token: String)
    fun addTag(
        unitId: Long,
        tag: String,
        channel: Int,
        eventTime: Long,
        startTime: Long,
        duration: Int,
        videoToken: String
    )

    fun fetchVideoFiles(
        unitId: Long,
        startTime: Long,
        endTime: Long,
        token: String
    ): List<VideoFilesData>

    /**
     * Unlike the other calls, time may be null here.
     */
    fun fetchVideoUrl(
        time: Long?,
        unitId: Long,
        channel: Int,
        videoToken: String
    ): String

    /**
     * The map returned here is handed unchanged to callers of getVideoFileUrls.
     */
    fun fetchFileLinks(
        fileIds: List<String>,
        unitId: Long,
        token: String
    ): Map<String, String>
}
