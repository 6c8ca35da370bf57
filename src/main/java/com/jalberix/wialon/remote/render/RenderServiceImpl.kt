/*
 * Implements the render calls by posting form requests through ApiClient and turning the JSON
 * replies into ApiResult values. Each public override wraps a companion load or send function in
 * executeSafely. That function builds the URL and QueryParams, posts them, and hands a non-2xx
 * response to throwForResponse. Otherwise it passes the response to a private parser on the
 * instance. Each parser first asks ErrorParser for a server error and only then checks the JSON
 * shape. addRemoveLayer alone makes no request and only adds a call to a BatchBuilder.
 */
package com.jalberix.wialon.remote.render

import app.batch.BatchBuilder
import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.ErrorParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.MessageModel
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.parser.getLongOrNull
import com.jalberix.wialon.remote.parser.parseJsonBody
import okhttp3.Response

/**
 * client is the only state and is used by every request, so one instance can serve all calls for
 * any server and session passed in.
 */
class RenderServiceImpl(private val client: ApiClient) : ApiRepository(), RenderService {

    /**
     * The token subclasses keep the generic element types at runtime, so Gson builds typed lists
     * instead of lists of raw maps.
     */
    private class SensorsTypeToken : TypeToken<List<Map<Long, String>>>()
    private class MessagesTypeToken : TypeToken<List<MessageModel>>()

    /**
     * Accepts only an object of the form {"currMsg":{"pos":{...},"t":1000}}; that example yields a
     * one-item list holding the parsed pos with time 1000.
     */
    private fun parsePositions(response: Response): ApiResult<List<Position>> {
        val json = response.body?.parseJsonBody()
        val result = ErrorParser.parseError(json)
        if (result != null) return ApiResult(result)
        if (json!!.isJsonObject && json.asJsonObject.has("currMsg")) {
            val currMsgOBJ = json.asJsonObject.get("currMsg")
            if (currMsgOBJ.asJsonObject.has("pos") && currMsgOBJ.asJsonObject.has("t")) {
                if (currMsgOBJ.asJsonObject.get("pos") is JsonObject) {
                    val item = Gson().fromJson(
                        currMsgOBJ.asJsonObject.get("pos").asJsonObject,
                        Position::class.java
                    )
                    // The time comes from the sibling "t" field, not from inside pos, so the
                    // Position is completed after Gson has built it.
                    item.time = currMsgOBJ.asJsonObject.get("t").asLong
                    return ApiResult(listOf(item))
                }
            }
        }
        /**
         * Any other shape, including a "pos" that is not an object, becomes a default Error rather
         * than an empty list.
         */
        return ApiResult(Error())
    }

    private fun parseHitTestIndex(response: Response): ApiResult<Long> {
        val json = response.body?.parseJsonBody()
        val result = ErrorParser.parseError(json)
        if (result != null) return ApiResult(result)
        // A missing body or a non-object reply falls through to a default Error here instead of
        // failing.
        if (json != null && json.isJsonObject) {
            val indexObj = json.asJsonObject
            // Only a non-null "index" value counts as success.
            val index = indexObj.getLongOrNull("index")
            if (index != null) return ApiResult(index)
        }
        return ApiResult(Error())
    }

    private fun parseMessages(response: Response): ApiResult<List<MessageModel>> {
        val json = response.body?.parseJsonBody()
        val result = ErrorParser.parseError(json)
        if (result != null) return ApiResult(result)
        if (json!!.isJsonArray) {
            val messages: List<MessageModel> = Gson().fromJson(
                json,
                MessagesTypeToken().type
            )
            return ApiResult(messages)
        }
        return ApiResult(Error())
    }

    /**
     * Sensor values are read as a list of maps from Long keys to String values.
     */
    private fun parseSensors(response: Response): ApiResult<List<Map<Long, String>>> {
        val json = response.body?.parseJsonBody()
        val result = ErrorParser.parseError(json)
        if (result != null) return ApiResult(result)
        if (json!!.isJsonArray) {
            val sensors: List<Map<Long, String>> = Gson().fromJson(json, SensorsTypeToken().type)
            return ApiResult(sensors)
        }
        // Unlike the messages and positions parsers, a reply that is not an array still succeeds,
        // with an empty list.
        return ApiResult(emptyList())
    }

    /**
     * Passes this instance in so the companion function can reach client and the parsers.
     */
    override fun getMessages(endpoint: String, paramsJson: String, sid: String): ApiResult<List<MessageModel>> {
        return executeSafely {
            loadMessages(endpoint, this, paramsJson, sid)
        }
    }

    override fun getSensors(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Map<Long, String>>> {
        return executeSafely {
            loadSensors(endpoint, this, paramsJson, sid)
        }
    }

    /**
     * paramsJson is posted as the "params" field of render/remove_layer, and the outcome is not
     * reported to the caller.
     */
    override fun removeLayer(endpoint: String, paramsJson: String, sid: String) {
        executeSafely {
            sendRemoveLayer(endpoint, this, paramsJson, sid)
        }
    }

    override fun getHitTestIndex(endpoint: String, unitId: Long, time: Long, layerName: String, sid: String): ApiResult<Long> {
        return executeSafely {
            loadHitTestIndex(endpoint, this, unitId, time, layerName, sid)
        }
    }

    /**
     * timeout is sent as the "radius" field, scaled down by 1000 in loadHitTestPositions.
     */
    override fun getHitTestPositions(endpoint: String, lat: Double, lon: Double, scale: Int, timeout: Int, sid: String): ApiResult<List<Position>> {
        return executeSafely {
            loadHitTestPositions(endpoint, this, lat, lon, scale, timeout, sid)
        }
    }

    /**
     * Builds the params object {"layerName": layerName} and pairs the call with an
     * ErrorOnlyResponseParser. The passed builder is changed and returned, not copied.
     */
    override fun addRemoveLayer(
        builder: BatchBuilder,
        gson: Gson,
        layerName: String,
    ): BatchBuilder {
        val params = JsonObject()
        params.addProperty("layerName", layerName)
        builder.addCall("render/remove_layer", params, ErrorOnlyResponseParser(gson))
        return builder
    }

    /**
     * Private helpers that take the service explicitly, because a companion object has no access
     * to the instance's client or parsers.
     */
    companion object {

        private fun loadHitTestPositions(
            endpoint: String,
            service: RenderServiceImpl,
            lat: Double,
            lon: Double,
            scale: Int,
            timeout: Int,
            sid: String
        ): ApiResult<List<Position>> {
            // The path is joined with "/", so an endpoint "base" gives "base/avl_hittest_pos".
            val url = "$endpoint/avl_hittest_pos"
            val params = ApiClient.QueryParams()
            params.addParam("lat", lat.toString())
            params.addParam("lon", lon.toString())
            params.addParam("flags", "48")
            params.addParam("scale", scale.toString())
            // timeout is divided by 1000.0, so 2500 is sent as "2.5".
            params.addParam("radius", (timeout / 1000.0).toString())
            params.addParam("sid", sid)
            params.addParam("layerName", "")
            val response = service.client.postForm(url, params)
            // isSuccessful is true only for HTTP status codes 200 through 299.
            if (!response.isSuccessful) {
                service.throwForResponse(response)
            }
            // The parser reads the body, and that read consumes the response.
            return service.parsePositions(response)
        }

        private fun loadHitTestIndex(
            endpoint: String,
            service: RenderServiceImpl,
            unitId: Long,
            time: Long,
            hitTestLayer: String,
            sid: String
        ): ApiResult<Long> {
            // Asks for the message index that matches the given unit and time in the named layer.
            val url = "$endpoint/avl_hittest_time"
            val params = ApiClient.QueryParams()
            params.addParam("unitId", unitId.toString())
            params.addParam("time", time.toString())
            params.addParam("layerName", hitTestLayer)
            params.addParam("revert", "false")
            params.addParam("sid", sid)
            val response = service.client.postForm(url, params)
            if (!response.isSuccessful) {
                service.throwForResponse(response)
            }
            return service.parseHitTestIndex(response)
        }

        private fun sendRemoveLayer(
            endpoint: String,
            service: RenderServiceImpl,
            hitTestLayer: String,
            sid: String
        ) {
            // Server commands go through ajax.html: "svc" names the command and "params" carries
            // its JSON arguments.
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.QueryParams()
            params.addParam("svc", "render/remove_layer")
            params.addParam("params", hitTestLayer)
            params.addParam("sid", sid)
            val response = service.client.postForm(url, params)
            if (!response.isSuccessful) {
                service.throwForResponse(response)
            }
            // Nothing reads the body here, so the response is closed explicitly to release the
            // connection.
            response.close()
        }

        private fun loadMessages(
            endpoint: String,
            service: RenderServiceImpl,
            paramsJson: String,
            sid: String
        ): ApiResult<List<MessageModel>> {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.QueryParams()
            params.addParam("svc", "render/get_messages")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            // A non-success response is handed to throwForResponse before any parsing is tried.
            val response = service.client.postForm(url, params)
            if (!response.isSuccessful) {
                service.throwForResponse(response)
            }
            return service.parseMessages(response)
        }

        private fun loadSensors(
            endpoint: String,
            service: RenderServiceImpl,
            paramsJson: String,
            sid: String
        ): ApiResult<List<Map<Long, String>>> {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.QueryParams()
            params.addParam("svc", "/unit/calc_sensors")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            val response = service.client.postForm(url, params)
            if (!response.isSuccessful) {
                service.throwForResponse(response)
            }
            return service.parseSensors(response)
        }
    }

}
