/*
 * Implements RemoteCommandApi with ApiClient form posts to the server's ajax.html endpoint. Each
 * single-call method runs its private request builder inside executeSafely from ApiRepository.
 * That builder posts svc, params and sid, passes a non-success HTTP response to throwForResponse
 * and only then parses the body. The batch methods send nothing themselves: they fill a
 * BatchBuilder with one call per unit id, using the companion's JSON builders, and return it to
 * the caller.
 */
package app.remote

import app.batch.BatchBuilder
import app.network.ApiClient
import app.network.ApiClient.QueryParams
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.commands.CommandTemplate
import com.jalberix.wialon.remote.events.RemoteResponseParser

class RemoteCommandApiImpl(
    private val client: ApiClient,
) : ApiRepository(), RemoteCommandApi {

    companion object {

        /**
         * deviceTypeId is always sent as 0, so only the unit id varies between payloads.
         */
        fun hwCommandsParams(unitId: Long) = JsonObject().apply {
            addProperty("deviceTypeId", 0L)
            addProperty("unitId", unitId)
        }

        /**
         * Builds the payload for a single command; timeout and flags are fixed at 60 and 0, and
         * param carries the params string as given.
         */
        fun execCommandParams(itemId: Long, commandName: String, commandType: String, params: String) = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("commandName", commandName)
            addProperty("commandType", commandType)
            addProperty("linkType", "")
            addProperty("param", params)
            addProperty("timeout", 60)
            addProperty("flags", 0)
        }

        /**
         * Carries the same fields as execCommandParams except commandType.
         */
        fun sendCommandParams(itemId: Long, commandName: String, params: String) = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("commandName", commandName)
            addProperty("linkType", "")
            addProperty("param", params)
            addProperty("timeout", 60)
            addProperty("flags", 0)
        }
    }

    private fun sendCommandRequest(
        baseUrl: String,
        json: String,
        sid: String,
    ): ApiResult<Unit> {
        val path = baseUrl + "/wialon/ajax.html"
        // The params JSON travels as one form field, so callers serialize it first, for example
        // with sendCommandParams(...).toString().
        val q = QueryParams().apply {
            addParam("svc", "unit/send_cmd")
            addParam("params", json)
            addParam("sid", sid)
        }
        val response = client.postForm(path, q)

        // Parsing starts only after this check, so the body of a failed HTTP response never
        // reaches ErrorOnlyResponseParser.
        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        return ErrorOnlyResponseParser(Gson()).parseResponse(response)
    }

    private fun hwCommandsRequest(
        baseUrl: String,
        json: String,
        sid: String,
    ): ApiResult<List<CommandTemplate>> {
        val path = baseUrl + "/wialon/ajax.html"
        val q = QueryParams().apply {
            addParam("svc", "core/get_hw_cmds")
            addParam("params", json)
            addParam("sid", sid)
        }
        val response = client.postForm(path, q)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        // RemoteResponseParser parses the templates from the raw response as a whole.
        return RemoteResponseParser.parseCommandTemplates(response)
    }

    private fun execCommandRequest(
        baseUrl: String,
        json: String,
        sid: String,
    ): ApiResult<Unit> {
        val path = baseUrl + "/wialon/ajax.html"
        val q = QueryParams().apply {
            addParam("svc", "unit/exec_cmd")
            addParam("params", json)
            addParam("sid", sid)
        }
        val response = client.postForm(path, q)

        if (!response.isSuccessful) {
            throwForResponse(response)
        }

        return ErrorOnlyResponseParser(Gson()).parseResponse(response)
    }

    /**
     * The three public calls differ only in which private request executeSafely wraps. Here
     * endpoint is the base URL to which the ajax.html path is appended.
     */
    override fun sendCommand(
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): ApiResult<Unit> = executeSafely { sendCommandRequest(endpoint, paramsJson, sid) }

    override fun getHwCommands(
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): ApiResult<List<CommandTemplate>> = executeSafely { hwCommandsRequest(endpoint, paramsJson, sid) }

    override fun execCommand(
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): ApiResult<Unit> = executeSafely { execCommandRequest(endpoint, paramsJson, sid) }

    /**
     * Each unit id adds one "unit/exec_cmd" call built from sendCommandParams, each with its own
     * parser instance. An empty array returns an empty builder.
     */
    override fun sendCommandToUnits(itemId: LongArray, commandName: String, params: String): BatchBuilder {
        val batchQuery = BatchBuilder()

        itemId.forEach {
            batchQuery.addCall("unit/exec_cmd", sendCommandParams(it, commandName, params), ErrorOnlyResponseParser(Gson()))
        }

        return batchQuery
    }

    override fun getHwCommandsForUnits(itemId: LongArray): BatchBuilder {
        val batchQuery = BatchBuilder()

        itemId.forEach {
            // Each unit gets its own HwCommandsCallback, so its entry parses into a raw JsonObject
            // rather than a CommandTemplate list.
            batchQuery.addCall("core/get_hw_cmds", hwCommandsParams(it), HwCommandsCallback())
        }

        return batchQuery
    }

    class HwCommandsCallback : ResponseParser<JsonObject>() {
        /**
         * A parsed error takes precedence. Otherwise the element has to be a non-null JSON object,
         * because !! and asJsonObject throw on anything else.
         */
        override fun parseElement(element: JsonElement?) = ErrorParser.parseError(element)?.let {
            ApiResult<JsonObject>(it)
        } ?: ApiResult(element!!.asJsonObject)
    }
}
