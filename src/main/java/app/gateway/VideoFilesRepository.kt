package app.gateway

import app.errors.RequestException
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain

interface VideoFilesRepository {
    fun deleteVideoFiles(ids: List<String>, unitId: Long, filePath: String)
    fun downloadVideoFile(unitId: Long, fileName: String, year: Int, month: Long, duration: Long, size: Int, format: String)
    fun getVideoFileUrls(ids: List<String>, day: Long, flags: String): Map<String, String>
    /**
     * May return null and declares RequestException, which Java callers must catch or rethrow.
     */
    @Throws(RequestException::class)
    fun requestVideoLink(time: Long?, unitId: Long, channel: Int, token: String): String?
    fun getVideoFiles(unitId: Long, fromDate: Long, toDate: Long, feedType: String): List<VideoFilesDomain>
}
