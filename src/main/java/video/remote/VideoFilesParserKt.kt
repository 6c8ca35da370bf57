/*
 * Turns successful HTTP responses about video files into ApiResult values. Each function first
 * parses the body as JSON and returns any error that ErrorParser finds there. Otherwise it reads
 * one key of the root object and builds the result, which is either a list of files or a map from
 * file id to link.
 */
package video.remote

import app.network.ApiResult
import app.network.ErrorParser
import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.data.repository.video.VideoFilesTagsData
import com.jalberix.wialon.remote.parser.getFlag
import com.jalberix.wialon.remote.parser.getValueOrNull
import com.jalberix.wialon.remote.parser.parseJsonBody
import okhttp3.Response

fun Response.parseVideoFiles() : ApiResult<List<VideoFilesData>> {
    val root = body?.parseJsonBody()
    ErrorParser.parseError(root)?.let { return ApiResult(it) }
    // The files key must be present; if it is missing, the !! throws a NullPointerException
    // instead of yielding an empty list.
    val files = root?.asJsonObject?.getValueOrNull("files") { it.asJsonArray }!!
    val filesList = arrayListOf<VideoFilesData>()
    files.forEach {
        // Array entries that are not JSON objects are skipped without an error.
        if (it.isJsonObject) {
            val obj = it.asJsonObject
            // url, id and tags are read without null checks, so every file object must carry all
            // three.
            val url = obj.get("url").asString
            val id = obj.get("id").asString
            // Each file gets a tag list holding exactly one entry, built from its tags object.
            val tagsList = arrayListOf<VideoFilesTagsData>()
            val tagsObj = obj.get("tags").asJsonObject
            val tags = VideoFilesTagsData()
            tags.startTime = tagsObj.getValueOrNull("start_time") { it.asLong }
            tags.type = tagsObj.getValueOrNull("type") { it.asString }
            // event_time may arrive with a fraction; it is read as a double and truncated, so 12.7
            // becomes 12.
            tags.eventTime = tagsObj.getValueOrNull("event_time") { it.asDouble }?.toLong()
            tags.duration = tagsObj.getValueOrNull("duration") { it.asLong }
            tags.manual = tagsObj.getValueOrNull("manual") { it.asInt }
            tags.channelNumber = tagsObj.getValueOrNull("cha_n") { it.asInt }
            tags.dur = tagsObj.getValueOrNull("dur") { it.asLong }
            tags.size = tagsObj.getValueOrNull("size") { it.asLong }
            tags.starred = tagsObj.getFlag("starred")
            // Only the &lt; and &gt; entities are turned back into angle brackets; any other
            // entity stays as sent.
            tags.name = tagsObj.getValueOrNull("name") { it.asString.replace("&lt;", "<").replace("&gt;", ">") }
            tagsList.add(tags)
            filesList.add(VideoFilesData(id, url, tagsList))
        }
    }
    return ApiResult(filesList)
}

fun Response.parseFileUrls() : ApiResult<Map<String, String>> {
    val root = body?.parseJsonBody()
    ErrorParser.parseError(root)?.let { return ApiResult(it) }
    // urls is a JSON object, not an array: its keys are file ids and its values are their links.
    val array = root?.asJsonObject?.getValueOrNull("urls") { it.asJsonObject }!!
    val urlsMap = mutableMapOf<String, String>()
    array.entrySet().forEach {
        val id = it.key
        val url = it.value.asString
        urlsMap[id] = url
    }
    return ApiResult(urlsMap)
}
