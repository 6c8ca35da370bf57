/*
 * Declares the calls for a unit's recorded video files and streams: listing files in a time range,
 * requesting a download, fetching file links, deleting files and obtaining a stream link, each
 * returning an ApiResult rather than throwing.
 */
package video.remote

import app.network.ApiResult
import com.jalberix.wialon.data.repository.video.VideoFilesData

interface VideoFilesApi {
    fun getVideoFiles(baseUrl: String, unitId: Long, timeFrom: Long, timeTo: Long, token: String): ApiResult<List<VideoFilesData>>
    fun requestDownload(baseUrl: String, unitId: Long, tag: String, channel: Int, eventTime: Long, startTime: Long, duration: Int, token: String): ApiResult<Unit>
    fun getFileUrls(baseUrl: String, fileIds: List<String>, unitId: Long, token: String): ApiResult<Map<String, String>>
    fun deleteFiles(baseUrl: String, fileIds: List<String>, unitId: Long, token: String): ApiResult<Unit>
    fun getStreamId(time: Long?, baseUrl: String, unitId: Long, channel: Int, token: String): ApiResult<String>
}
