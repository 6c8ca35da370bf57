/*
 * Lists, links, downloads and deletes video files for a unit, with every call carrying a token
 * string.
 */
package app.gateway

import app.errors.RequestException
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain

interface VideoFilesRepository {
    fun deleteVideoFiles(ids: List<String>, unitId: Long, token: String)
    fun downloadVideoFile(unitId: Long, tag: String, channel: Int, eventTime: Long, startTime: Long, duration: Int, token: String)
    /**
     * Returns a map from String to String for the given ids.
     */
    fun getVideoFileUrls(ids: List<String>, unitId: Long, token: String): Map<String, String>
    /**
     * Can throw RequestException or return null, and accepts a null time.
     */
    @Throws(RequestException::class)
    fun requestVideoLink(time: Long?, unitId: Long, channel: Int, token: String): String?
    fun getVideoFiles(unitId: Long, fromDate: Long, toDate: Long, token: String): List<VideoFilesDomain>
}
