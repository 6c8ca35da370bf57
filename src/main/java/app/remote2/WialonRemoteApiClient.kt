/*
 * Implements the remote API contract by turning each call into an HTTP request and each reply into
 * an ApiResult. Most calls post a form to endpoint + "/wialon/ajax.html" with three query
 * parameters: svc names the remote service, params carries the caller's JSON unchanged, and sid
 * carries the session. Most public methods wrap a private request helper in executeSafely from
 * ApiRepository. Each helper checks isSuccessful, hands a successful response to a parser, and
 * otherwise calls throwForResponse. The five search-based helpers share buildSearchRequest.
 * addCustomProperty sends nothing itself; it only queues a call on a BatchBuilder.
 */
package app.remote2

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.jalberix.wialon.remote.api.notifications.NotificationTemplateParser
import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.item.ItemResponseParser
import com.jalberix.wialon.remote.item.ProfileType
import com.jalberix.wialon.remote.item.UnitStatesResponse
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.parser.ItemJsonParser
import com.jalberix.wialon.remote.parser.ItemsByTypeParser
import com.jalberix.wialon.remote.parser.getJsonArray
import com.jalberix.wialon.remote.parser.getJsonObject
import com.jalberix.wialon.remote.parser.getLongOrNull
import com.jalberix.wialon.remote.parser.parseJsonBody
import app.access2.ObjectType
import app.batch.BatchBuilder
import app.network.ApiClient
import app.network.ApiClient.QueryParams
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.ErrorParser
import okhttp3.Response
import java.io.InputStreamReader

class WialonRemoteApiClient(private val client: ApiClient) : ApiRepository(), WialonRemoteApi {
    /**
     * Passes id on to NotificationTemplateParser together with the search response, so the parser
     * receives the id the caller supplied. The api parameter is always the instance whose public
     * method called this helper.
     */
    private fun requestNotificationTemplates(
        api: WialonRemoteApiClient, endpoint: String, paramsJson: String, sid: String, id: Long,
    ): ApiResult<List<NotificationTemplate>> {
        val response = api.buildSearchRequest(endpoint, paramsJson, sid)
        if (response.isSuccessful) return NotificationTemplateParser.parseTemplateList(id, response)
        // throwForResponse must never return normally, because this helper declares a non-Unit
        // result and has no return after this call. The same holds for every helper below that
        // ends this way.
        api.throwForResponse(response)
    }

    private fun requestSearchItems(
        api: WialonRemoteApiClient, endpoint: String, paramsJson: String, sid: String,
    ): ApiResult<List<Item>> {
        val response = api.buildSearchRequest(endpoint, paramsJson, sid)
        if (response.isSuccessful) return ItemResponseParser.parseItems(response, endpoint)
        api.throwForResponse(response)
    }

    private fun requestCount(
        api: WialonRemoteApiClient, endpoint: String, paramsJson: String, sid: String,
    ): ApiResult<Int> {
        val response = api.buildSearchRequest(endpoint, paramsJson, sid)
        // Reads only the total count from the search reply, not the item list; endpoint is passed
        // to the parser along with the response.
        if (response.isSuccessful) return ItemResponseParser.parseTotalItemsCount(response, endpoint)
        api.throwForResponse(response)
    }

    private fun requestItems(
        api: WialonRemoteApiClient, endpoint: String, paramsJson: String, sid: String,
    ): ApiResult<List<Item>> {
        val response = api.buildSearchRequest(endpoint, paramsJson, sid)
        if (response.isSuccessful) return ItemResponseParser.parseItems(response, endpoint)
        api.throwForResponse(response)
    }

    private fun requestSensors(
        api: WialonRemoteApiClient, endpoint: String, paramsJson: String, sid: String,
    ): ApiResult<List<Sensor>> {
        val response = api.buildSearchRequest(endpoint, paramsJson, sid)
        // Sensors use the local parseSensors instead of ItemResponseParser, because they must be
        // pulled out of each item's sens object.
        if (response.isSuccessful) return api.parseSensors(response)
        api.throwForResponse(response)
    }

    private fun requestItemBatch(
        api: WialonRemoteApiClient, endpoint: String, paramsJson: String, sid: String,
    ): ApiResult<List<Item>> {
        val response = api.buildSearchRequest(endpoint, paramsJson, sid)
        if (response.isSuccessful) return ItemResponseParser.parseItems(response, endpoint)
        api.throwForResponse(response)
    }

    private fun requestEvents(
        endpoint: String, api: WialonRemoteApiClient, sid: String,
    ): ApiResult<ItemEventsResponse> {
        // Events use a different path than the other calls, endpoint + "/avl_evts", and are sent
        // as a GET. The only query parameter is sid, so there is no svc or params.
        val url = endpoint + "/" + "avl_evts"
        val query = QueryParams()
        query.addParam("sid", sid)
        val response = api.client.getWithParams(url, query)
        if (response.isSuccessful) return ItemResponseParser.parseItemEvents(response)
        api.throwForResponse(response)
    }

    private fun requestUpdates(
        endpoint: String, api: WialonRemoteApiClient, paramsJson: String, sid: String,
    ): ApiResult<UnitStatesResponse> {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        // The service name is sent exactly as written here, leading slash included.
        query.addParam("svc", "/events/check_updates")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = api.client.postForm(url, query)
        if (response.isSuccessful) return ItemResponseParser.parseKeyedMessages(response)
        api.throwForResponse(response)
    }

    private fun requestHwTypes(
        endpoint: String, api: WialonRemoteApiClient, paramsJson: String, sid: String,
    ): ApiResult<String> {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "core/get_hw_types")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = api.client.postForm(url, query)
        // The hardware-type reply is returned as a single String, whatever form
        // ItemResponseParser.parseResourceName gives it.
        if (response.isSuccessful) return ItemResponseParser.parseResourceName(response)
        api.throwForResponse(response)
    }

    private fun requestMessages(
        endpoint: String, api: WialonRemoteApiClient, paramsJson: String, sid: String,
    ): ApiResult<List<Position>> {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "messages/load_interval")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = api.client.postForm(url, query)
        if (response.isSuccessful) return ItemResponseParser.parsePositions(response)
        api.throwForResponse(response)
    }

    private fun parseSensors(response: Response): ApiResult<List<Sensor>> {
        // A new Gson is created for each call and used only to parse sensors.
        val gson = Gson()
        val json = response.body?.let { it.parseJsonBody() }
        // An error object in an otherwise successful HTTP reply ends parsing at once and is
        // returned in place of the sensor list.
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return ApiResult(error)
        }

        // If the body or the items array is missing, the loop does nothing and the result is an
        // empty list, not an error.
        val items = json?.asJsonObject?.getJsonArray("items")
        val allSensors = mutableListOf<Sensor>()
        // Elements that are not JSON objects are skipped, and so are items without a sens object.
        // For example, if item 7 has three sensors and item 8 has no sens, the result holds three
        // sensors, each with unitId 7.
        items?.forEach { element ->
            if (element.isJsonObject) {
                val item = element.asJsonObject
                // The id stays null when the field is absent or cannot be read as a Long, and that
                // null is then copied into unitId.
                val itemId = item.getLongOrNull("id")
                val sensSource = item.getJsonObject("sens")
                if (sensSource != null) {
                    // ItemJsonParser.parseSensors returns key/value pairs. Only the values are
                    // kept, so the keys are dropped and the order follows the iteration order of
                    // that result.
                    val sensors = ItemJsonParser.parseSensors(gson, sensSource).map { (k, v) -> v }
                    // unitId is set after parsing, which lets sensors from different items stay
                    // apart once the lists are merged.
                    sensors.forEach { it.unitId = itemId }
                    allSensors += sensors
                }
            }
        }

        return ApiResult(allSensors)
    }

    private fun requestCustomProperty(
        endpoint: String, api: WialonRemoteApiClient, paramsJson: String, sid: String,
    ): ApiResult<Unit> {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "item/update_custom_property")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = api.client.postForm(url, query)
        // A successful HTTP status can still carry a service error, so the body goes through
        // ErrorOnlyResponseParser instead of returning Unit directly.
        if (response.isSuccessful) return ErrorOnlyResponseParser(Gson()).parseResponse(response)
        api.throwForResponse(response)
    }

    private fun requestDataFlags(
        endpoint: String, api: WialonRemoteApiClient, paramsJson: String, sid: String,
    ): ApiResult<Map<ObjectType, List<Item>>> {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "core/update_data_flags")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = api.client.postForm(url, query)
        // Written as a guard instead of an early return, because the success path below streams
        // the body and needs more than one line.
        if (!response.isSuccessful) {
            api.throwForResponse(response)
        }

        // Requires a non-null body after a successful status. use closes the byte stream once
        // parsing finishes or throws.
        val result = response.body!!.byteStream().use { stream ->
            val reader = JsonReader(InputStreamReader(stream))
            // The reader is set to lenient, so ItemsByTypeParser tolerates JSON that strict
            // parsing would reject.
            reader.setStrictness(Strictness.LENIENT)
            // ItemsByTypeParser sorts the returned items into a map keyed by ObjectType.
            ItemsByTypeParser(Gson(), endpoint).parse(reader)
        }

        return result
    }

    override fun fetchCount(endpoint: String, paramsJson: String, sid: String): ApiResult<Int> {
        val api = this
        return executeSafely { api.requestCount(api, endpoint, paramsJson, sid) }
    }

    override fun loadItems(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Item>> {
        val api = this
        return executeSafely { api.requestItems(api, endpoint, paramsJson, sid) }
    }

    override fun fetchTypeLibrary(endpoint: String, paramsJson: String, sid: String): ApiResult<List<List<ProfileType>>> {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "file/type_library")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        // Unlike the other ajax.html calls, the type library is requested with GET. This method is
        // not wrapped in executeSafely, so anything thrown here or by throwForResponse reaches the
        // caller directly.
        val response = client.getWithParams(url, query)
        if (response.isSuccessful) return ItemResponseParser.parseProfileTypeGroups(response)
        throwForResponse(response)
    }

    override fun searchItems(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Item>> {
        val api = this
        return executeSafely { api.requestSearchItems(api, endpoint, paramsJson, sid) }
    }

    override fun updateCustomProperty(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit> {
        val api = this
        return executeSafely { api.requestCustomProperty(endpoint, api, paramsJson, sid) }
    }

    override fun updateVideoSettings(apiUrl: String, paramsJson: String, sid: String): ApiResult<Unit> {
        val url = apiUrl + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "/unit/update_video_settings")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = client.postForm(url, query)
        // Only the HTTP status is checked. The body is never read, so an error reported inside a
        // 2xx reply still yields success.
        if (response.isSuccessful) return ApiResult(Unit)
        throwForResponse(response)
    }

    override fun fetchItemBatch(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Item>> {
        val api = this
        return executeSafely { api.requestItemBatch(api, endpoint, paramsJson, sid) }
    }

    override fun fetchSensors(id: Long, endpoint: String, paramsJson: String, sid: String): ApiResult<List<Sensor>> {
        val api = this
        return executeSafely { api.requestSensors(api, endpoint, paramsJson, sid) }
    }

    override fun addCustomProperty(builder: BatchBuilder, itemId: Long, key: String, value: String, gson: Gson): BatchBuilder {
        // Queues one item/update_custom_property call on the builder. Its params are built from
        // itemId, the property name and the property value, and each call gets its own
        // ErrorOnlyResponseParser using the given Gson.
        builder.addCallWithParams(
            "item/update_custom_property", mapOf(
                "itemId" to JsonPrimitive(itemId),
                "name" to JsonPrimitive(key),
                "value" to JsonPrimitive(value),
            ), ErrorOnlyResponseParser(gson),
        )
        // Returns the same builder instance so callers can chain further calls. Nothing is sent
        // until the batch itself is executed elsewhere.
        return builder
    }

    override fun checkUpdates(endpoint: String, paramsJson: String, sid: String): ApiResult<UnitStatesResponse> {
        val api = this
        return executeSafely { api.requestUpdates(endpoint, api, paramsJson, sid) }
    }

    override fun getHwTypes(endpoint: String, paramsJson: String, sid: String): ApiResult<String> {
        val api = this
        return executeSafely { api.requestHwTypes(endpoint, api, paramsJson, sid) }
    }

    override fun loadMessages(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Position>> {
        val api = this
        return executeSafely { api.requestMessages(endpoint, api, paramsJson, sid) }
    }

    override fun fetchNotificationTemplates(
        id: Long, endpoint: String, paramsJson: String, sid: String,
    ): ApiResult<List<NotificationTemplate>> {
        val api = this
        return executeSafely { api.requestNotificationTemplates(api, endpoint, paramsJson, sid, id) }
    }

    override fun getEvents(endpoint: String, sid: String): ApiResult<ItemEventsResponse> {
        val api = this
        // getEvents takes no paramsJson, because the events request carries only the session id.
        return executeSafely { api.requestEvents(endpoint, api, sid) }
    }

    override fun updateDataFlags(endpoint: String, paramsJson: String, sid: String): ApiResult<Map<ObjectType, List<Item>>> {
        val api = this
        return executeSafely { api.requestDataFlags(endpoint, api, paramsJson, sid) }
    }

    /**
     * Shared by the count, item, batch, sensor and notification template helpers. It returns the
     * raw Response without checking its status, so each caller must check isSuccessful itself and
     * pick its own parser.
     */
    fun buildSearchRequest(endpoint: String, paramsJson: String, sid: String): Response {
        val url = endpoint + "/" + "wialon/ajax.html"
        val query = QueryParams()
        query.addParam("svc", "core/search_items")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)

        return client.postForm(url, query)
    }
}
