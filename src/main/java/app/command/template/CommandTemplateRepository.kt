/*
 * Implements the command API: each method builds a JSON request body, gets the base URL from
 * urlHelper, sends it with the session id and passes the reply through the inherited unwrap.
 * Single requests go through commandApi; multi-unit requests are built by commandApi and sent as
 * one batch through batchApi.
 */
package app.command.template

import app.batch.BatchExecutor
import app.remote.RemoteCommandApiImpl
import app.remote.RemoteCommandApi
import app.network.ResponseUnwrapper
import app.command.RemoteCommandApi as CommandApi
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.command.CommandTemplateData
import ui.ApiErrorException
import ui.UrlHelper
import java.util.Locale

class CommandTemplateRepository(
    private val commandApi: RemoteCommandApi,
    private val urlHelper: UrlHelper,
    private val batchApi: BatchExecutor,
) : ResponseUnwrapper(), CommandApi {
    /**
     * Throws ApiErrorException with code 4 when no unit ids are given; otherwise sends one
     * command, or one batch for two or more units.
     */
    @Throws(ApiErrorException::class)
    override fun executeCommand(
        itemId: LongArray,
        commandName: String,
        params: String,
        sid: String,
    ) {
        when {
            itemId.isEmpty() -> throw ApiErrorException(4, "Invalid input")
            itemId.size == 1 -> {
                // One unit uses the plain sendCommand call with params from sendCommandParams.
                val output = RemoteCommandApiImpl.sendCommandParams(itemId.first(), commandName, params).toString()
                unwrap(commandApi.sendCommand(urlHelper.getUrl(), output, sid))
            }

            else -> {
                val computedUrl = urlHelper.getUrl()
                // For several units the request is assembled by commandApi and sent through
                // batchApi, so all units go in one call.
                val input = commandApi.sendCommandToUnits(itemId, commandName, params)
                val result = batchApi.executeBatch(computedUrl, input, sid)
                unwrap(result)
            }
        }
    }

    override fun sendCommand(
        itemId: Long,
        commandName: String,
        commandType: String,
        params: String,
        sid: String,
    ) {
        // Params are serialized by execCommandParams and the unwrapped reply is discarded, so the
        // method returns nothing.
        val output = RemoteCommandApiImpl.execCommandParams(itemId, commandName, commandType, params).toString()
        unwrap(commandApi.execCommand(urlHelper.getUrl(), output, sid))
    }

    override fun getCommandTemplates(
        itemId: Long,
        sid: String,
    ): List<CommandTemplateData> {
        // Asks for this unit's templates with deviceTypeId 0 and template 1, with names in the
        // device's current language, for example "en".
        val data = JsonObject()
        data.addProperty("deviceTypeId", 0L)
        data.addProperty("unitId", itemId)
        data.addProperty("template", 1)
        data.addProperty("lang", Locale.getDefault().language)
        val computedUrl = urlHelper.getUrl()
        val output = data.toString()
        val inputData = unwrap(commandApi.getHwCommands(computedUrl, output, sid))
        return CommandTemplateMapper.toCommandTemplateData(inputData)
    }

    override fun getUnitCommandNames(
        unitIds: LongArray,
        sid: String,
    ): List<List<String>> {
        // All units are queried in one batch; the result keeps one list per batch response, in the
        // same order.
        val response = unwrap(batchApi.executeBatch(urlHelper.getUrl(), commandApi.getHwCommandsForUnits(unitIds), sid))
        val result = mutableListOf<List<String>>()
        response.responses.forEach { r ->
            val output = mutableListOf<String>()
            // Any failure reading a response, such as a non-object reply, is printed and that unit
            // keeps the names collected so far, possibly none.
            try {
                val response = unwrap(r)!! as JsonObject
                // Flags record which names came from "tcp" so that "vrt" adds only the ones still
                // missing; e.g. tcp ["_video_live"] and vrt ["_video_live", "_video_download"]
                // give ["_video_live", "_video_download"].
                var isVideoLiveAdded = false
                var isVideoPlaybackAdded = false
                var isVideoTimelineAdded = false
                var isVideoDownloadAdded = false
                if (response.has("tcp")) {
                    // Only the four video names are kept; any other command name is ignored.
                    response["tcp"].asJsonArray!!.forEach {
                        if (it.asJsonPrimitive.asString == "_video_live") {
                            output.add("_video_live")
                            isVideoLiveAdded = true
                        }
                        if (it.asJsonPrimitive.asString == "_video_playback") {
                            output.add("_video_playback")
                            isVideoPlaybackAdded = true
                        }
                        if (it.asJsonPrimitive.asString == "_video_timeline") {
                            output.add("_video_timeline")
                            isVideoTimelineAdded = true
                        }
                        if (it.asJsonPrimitive.asString == "_video_download") {
                            output.add("_video_download")
                            isVideoDownloadAdded = true
                        }
                    }
                }
                if (response.has("vrt")) {
                    response["vrt"].asJsonArray!!.forEach {
                        if (it.asJsonPrimitive.asString == "_video_live" && !isVideoLiveAdded) {
                            output.add("_video_live")
                        }
                        if (it.asJsonPrimitive.asString == "_video_playback" && !isVideoPlaybackAdded) {
                            output.add("_video_playback")
                        }
                        if (it.asJsonPrimitive.asString == "_video_timeline" && !isVideoTimelineAdded) {
                            output.add("_video_timeline")
                        }
                        if (it.asJsonPrimitive.asString == "_video_download" && !isVideoDownloadAdded) {
                            output.add("_video_download")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            result.add(output)
        }
        return result
    }
}
