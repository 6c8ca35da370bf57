/*
 * Implements the video calls over HTTP against AppConfig.baseUrl. The caller's baseUrl is passed
 * as a form-encoded base_url query parameter, and the token is passed as auth. Each public method
 * runs inside executeSafely, sends one request, and hands a non-success response to
 * throwForResponse. Bodies of successful responses are still checked with ErrorParser. A stream
 * link takes two steps: getStreamId asks for a stream id, then resolveStreamUrl polls until that
 * stream has a link.
 */
package video.remote

import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorParser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.parser.parseJsonBody
import ui.AppConfig
import java.net.URLEncoder

class VideoFilesRemoteSource(private val client: ApiClient) : ApiRepository(), VideoFilesApi {
    override fun getVideoFiles(
        baseUrl: String,
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        token: String
    ) = executeSafely {
        // baseUrl is itself a URL, so it is encoded to keep its slashes, colons and ampersands
        // from breaking the outer query string.
        val encodeUrl = URLEncoder.encode(baseUrl, "utf-8")
        val response = client.getWithParams("${AppConfig.baseUrl}/v1/units/$unitId/files?time_from=$timeFrom&time_to=$timeTo&base_url=${encodeUrl}", auth = token)
        if (response.isSuccessful) {
            // Error detection and parsing of a successful body are left to parseVideoFiles.
            response.parseVideoFiles()
        } else {
            throwForResponse(response)
        }
    }

    override fun requestDownload(
        baseUrl: String,
        unitId: Long,
        tag: String,
        channel: Int,
        eventTime: Long,
        startTime: Long,
        duration: Int,
        token: String
    ) = executeSafely {
        val encodeUrl = URLEncoder.encode(baseUrl, "utf-8")
        val url = "${AppConfig.baseUrl}/v1/units/$unitId/download_requests?base_url=${encodeUrl}"
        // duration, event_time and start_time are sent twice, at the top level and again inside
        // tags; in tags, manual is always 1 and type carries the caller's tag.
        val jsonObject = JsonObject()
        jsonObject.addProperty("channel", channel)
        jsonObject.addProperty("duration", duration)
        jsonObject.addProperty("event_time", eventTime)
        jsonObject.addProperty("start_time", startTime)
        val tagsObject = JsonObject()
        tagsObject.addProperty("duration", duration)
        tagsObject.addProperty("event_time", eventTime)
        tagsObject.addProperty("manual", 1)
        tagsObject.addProperty("start_time", startTime)
        tagsObject.addProperty("type", tag)
        jsonObject.add("tags", tagsObject)
        val response = client.putJson(url, jsonObject, token)
        if (response.isSuccessful) {
            // A success status is not enough: the body may still hold an error, which is returned
            // as the result instead of Unit.
            val error = ErrorParser.parseError(response.body?.parseJsonBody())
            if (error != null) return@executeSafely ApiResult(error)
            ApiResult(Unit)
        } else {
            throwForResponse(response)
        }
    }

    override fun getFileUrls(
        baseUrl: String,
        fileIds: List<String>,
        unitId: Long,
        token: String
    ) = executeSafely {
        val jsonObject = JsonObject()
        val idsArray = JsonArray()
        // An empty fileIds list still sends a request, with an empty array.
        fileIds.forEach {
            idsArray.add(it)
        }
        // Here the ids go under file_ids, while deleteFiles sends them under ids.
        jsonObject.add("file_ids", idsArray)
        val encodeUrl = URLEncoder.encode(baseUrl, "utf-8")
        val response = client.putJson("${AppConfig.baseUrl}/v1/units/$unitId/file_urls?base_url=${encodeUrl}", jsonObject, token)
        if (response.isSuccessful) {
            response.parseFileUrls()
        } else {
            throwForResponse(response)
        }
    }

    override fun deleteFiles(
        baseUrl: String,
        fileIds: List<String>,
        unitId: Long,
        token: String
    ) = executeSafely {
        val jsonObject = JsonObject()
        val idsArray = JsonArray()
        fileIds.forEach {
            idsArray.add(it)
        }
        jsonObject.add("ids", idsArray)
        val encodeUrl = URLEncoder.encode(baseUrl, "utf-8")
        // Deletion is a POST to the same files path that getVideoFiles reads with GET.
        val response = client.postJson("${AppConfig.baseUrl}/v1/units/$unitId/files?base_url=${encodeUrl}", jsonObject, token)
        if (response.isSuccessful) {
            val error = ErrorParser.parseError(response.body?.parseJsonBody())
            if (error != null) return@executeSafely ApiResult(error)
            ApiResult(Unit)
        } else {
            throwForResponse(response)
        }
    }

    override fun getStreamId(
        time: Long?,
        baseUrl: String,
        unitId: Long,
        channel: Int,
        token: String
    ) = executeSafely {
        // A null time becomes the literal live in the query, which asks for the live stream
        // instead of a recorded moment.
        val encodeUrl = URLEncoder.encode(baseUrl, "utf-8")
        // Only one channel and substream 1 are requested.
        val response = client.getWithParams("${AppConfig.baseUrl}/v1/streams/$unitId?channels=$channel&substream=1&time=${time ?: "live"}&base_url=${encodeUrl}", auth = token)
        val body = response.body?.parseJsonBody()
        if (response.isSuccessful) {
            val error = ErrorParser.parseError(body)
            if (error != null) return@executeSafely ApiResult(error)
            var streamId = ""
            // Without a streams key, streamId stays empty and is still passed on to
            // resolveStreamUrl. An empty streams array makes first() throw NoSuchElementException.
            // Only the first stream is used.
            if (body!!.isJsonObject && body.asJsonObject.has("streams")) {
                val streams = body.asJsonObject.get("streams").asJsonArray
                val obj = streams.first().asJsonObject
                streamId = obj.get("stream_id").asString
            }
            // The link lookup runs in its own executeSafely, and its result becomes this call's
            // result.
            resolveStreamUrl(baseUrl, unitId, streamId, token)
        } else {
            throwForResponse(response)
        }
    }

    /**
     * Polls until the server returns a link containing ".m3u8" or "redirect_me", at most 20
     * times; then it ends with a generic Error. Each retry is a nested call with its own
     * executeSafely.
     */
    private fun resolveStreamUrl(baseUrl: String, unitId: Long, streamId: String, token: String, poll: Int = 1): ApiResult<String> = executeSafely {
        val encodeUrl = URLEncoder.encode(baseUrl, "utf-8")
        val url = "${AppConfig.baseUrl}/v1/streams/$unitId/$streamId?base_url=${encodeUrl}"
        val response = client.getWithParams(url, auth = token)
        val body = response.body?.parseJsonBody()
        if (response.isSuccessful) {
            val error = ErrorParser.parseError(body)
            if (error != null) return@executeSafely ApiResult(error)
            var streamLink = ""
            // A body without streams leaves streamLink empty, and the call then falls through to
            // the limit and retry branches.
            if (body!!.isJsonObject && body.asJsonObject.has("streams")) {
                val streams = body.asJsonObject.get("streams").asJsonArray
                // Unlike getStreamId, an empty streams array here ends with a generic Error rather
                // than an exception.
                if (streams.size() == 0) return@executeSafely ApiResult(Error())
                val obj = streams.first().asJsonObject
                streamLink = obj.get("stream_link").asString
            }
            when {
                streamLink.contains(".m3u8") -> {
                    // stream_link is relative; for a link of index.m3u8 the result is
                    // AppConfig.baseUrl/v1/streams/unitId/streamId/index.m3u8.
                    val hlsUrl = "${AppConfig.baseUrl}/v1/streams/$unitId/$streamId/$streamLink"
                    ApiResult(hlsUrl)
                }
                streamLink.contains("redirect_me") -> {
                    val redirectUrl = "${AppConfig.baseUrl}/v1/streams/$unitId/$streamId/$streamLink"
                    // For a redirect link, the value from getRedirectLocation is returned instead
                    // of the built URL.
                    val location = client.getRedirectLocation(redirectUrl, auth = token)
                    ApiResult(location)
                }
                // No link after 20 polls 1.5 s apart (about 30 s): the stream did not start
                poll >= 20 -> ApiResult(Error())
                else -> {
                    // The stream link is not ready yet, so poll again after a pause
                    Thread.sleep(1500)
                    // Thread.sleep blocks the calling thread, and each retry adds a stack frame;
                    // starting from poll 1, there are at most 19 pauses, or 28.5 s.
                    resolveStreamUrl(baseUrl, unitId, streamId, token, poll + 1)
                }
            }
        } else {
            throwForResponse(response)
        }
    }
}
