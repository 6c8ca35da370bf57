/*
 * Implements GeoFenceApi over an ApiClient. Layer methods only queue render calls on a
 * BatchBuilder that the caller sends later. Every other public method wraps a private request
 * helper in executeSafely. Each helper posts a form with svc, params and sid to the server's
 * wialon/ajax.html. A non-successful response goes to throwForResponse, and the body is parsed
 * only after that check. The two layer methods share one layer name, so a later remove targets the
 * layer that create built.
 */
package app.geofence4

import app.batch.BatchBuilder
import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.parser.GeoFenceDetailsListParser
import com.jalberix.wialon.remote.parser.ResourceDataParser
import com.jalberix.wialon.remote.parser.parseJsonBody

internal class GeoFenceApiImpl internal constructor(
        private val client: ApiClient
) : ApiRepository(), GeoFenceApi {

    /**
     * Queues a render/remove_layer call for the shared layer name; ErrorOnlyResponseParser means
     * the batch result carries only success or error.
     */
    override fun removeGeoFencesLayer(builder: BatchBuilder, gson: Gson): BatchBuilder {
        val params = JsonObject()
        params.addProperty("layerName", GEO_FENCES_LAYER_NAME)
        builder.addCall("render/remove_layer", params, ErrorOnlyResponseParser(gson))
        return builder
    }

    override fun getZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<GeoFencesGroup> {
        // This uses the update_zones_group service and parses the returned group, which gets
        // resourceId as its resourceId.
        return executeSafely { updateZonesGroupRequest(endpoint, resourceId, paramsJson, sid) }
    }

    /**
     * Builds one entry per map pair, so {5: [10, 11]} becomes zones
     * [{"resourceId":5,"zoneId":[10,11]}], alongside the layer name and the caller's flags.
     */
    override fun createZonesLayer(builder: BatchBuilder, mapZones: HashMap<Long, List<Long>>, flags: Int, gson: Gson): BatchBuilder {
        if (mapZones.isNotEmpty()) {
            val zonesArray = JsonArray()
            // Map iteration order decides the order of zones in the request.
            mapZones.toList().forEach { item ->
                val itemParams = JsonObject().apply {
                    this.addProperty("resourceId", item.first)
                    val zoneIdArray = JsonArray()
                    item.second.forEach {
                        zoneIdArray.add(it)
                    }
                    this.add("zoneId", zoneIdArray)
                }
                zonesArray.add(itemParams)
            }
            val params = JsonObject().apply {
                addProperty("layerName", GEO_FENCES_LAYER_NAME)
                add("zones", zonesArray)
                addProperty("flags", flags)
            }
            builder.addCall("render/create_zones_layer", params, ErrorOnlyResponseParser(gson))
        }
        return builder
    }

    /**
     * Sends the same service as getZonesGroup but discards the body, so only an HTTP failure shows
     * up as an error.
     */
    override fun updateZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<Unit> {
        return executeSafely { updateZonesGroupStatusRequest(endpoint, paramsJson, sid) }
    }

    override fun updateZone(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<GeoFence> {
        return executeSafely { updateZoneRequest(endpoint, resourceId, paramsJson, sid) }
    }

    override fun updateDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResult<List<ResourceData>> {
        return executeSafely { updateDataFlagsRequest(apiUrl, resourceId, paramsJson, sid) }
    }

    override fun getZoneDetails(apiUrl: String, paramsJson: String, sid: String): ApiResult<List<GeoFenceDetailsData>> {
        return executeSafely { getZoneDetailsRequest(apiUrl, paramsJson, sid) }
    }

    override fun updateZoneStatus(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<Unit> {
        return executeSafely { updateZoneStatusRequest(endpoint, paramsJson, sid) }
    }

    /**
     * A null body makes parseJsonBody skipped, and parseZonesGroup then turns the null into an
     * Error result rather than throwing.
     */
    private fun updateZonesGroupRequest(
            userUrl: String, resourceId: Long, zonesGroupParams: String, sid: String
    ): ApiResult<GeoFencesGroup> {
        // Every helper builds the same endpoint path from the caller's base URL; only svc and the
        // parsed type differ.
        val requestUrl = "$userUrl/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "resource/update_zones_group")
            addParam("params", zonesGroupParams)
            addParam("sid", sid)
        }
        val result = client.postForm(requestUrl, params)
        if (!result.isSuccessful) throwForResponse(result)

        val searchBody = result.body?.parseJsonBody()
        return parseZonesGroup(searchBody, resourceId)
    }

    /**
     * Returns ApiResult(Unit) as soon as the response is successful, without reading the body.
     */
    private fun updateZonesGroupStatusRequest(
            userUrl: String, zonesGroupParams: String, sid: String
    ): ApiResult<Unit> {
        val requestUrl = "$userUrl/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "resource/update_zones_group")
            addParam("params", zonesGroupParams)
            addParam("sid", sid)
        }
        val result = client.postForm(requestUrl, params)
        if (!result.isSuccessful) throwForResponse(result)
        return ApiResult(Unit)
    }

    private fun updateZoneRequest(
            userUrl: String, resourceId: Long, zonesParams: String, sid: String
    ): ApiResult<GeoFence> {
        val requestUrl = "$userUrl/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "resource/update_zone")
            addParam("params", zonesParams)
            addParam("sid", sid)
        }
        val result = client.postForm(requestUrl, params)
        if (!result.isSuccessful) throwForResponse(result)

        val searchBody = result.body?.parseJsonBody()
        // The parsed GeoFence gets resourceId as its resourceId.
        return parseGeoFence(searchBody, resourceId)
    }

    /**
     * core/update_data_flags; ResourceDataParser gets resourceId so the parsed ResourceData
     * entries can be tied to that resource.
     */
    private fun updateDataFlagsRequest(
            userUrl: String, resourceId: Long, zonesParams: String, sid: String
    ): ApiResult<List<ResourceData>> {
        val requestUrl = "$userUrl/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "core/update_data_flags")
            addParam("params", zonesParams)
            addParam("sid", sid)
        }
        val result = client.postForm(requestUrl, params)
        if (!result.isSuccessful) throwForResponse(result)
        // A new Gson is created for each call here and in getZoneDetailsRequest, rather than
        // reusing one passed in as the batch methods do.
        return ResourceDataParser(Gson(), resourceId).parseResponse(result)
    }

    /**
     * resource/get_zone_data; the whole response goes to GeoFenceDetailsListParser, which yields a
     * list of details.
     */
    private fun getZoneDetailsRequest(
            userUrl: String, zonesParams: String, sid: String
    ): ApiResult<List<GeoFenceDetailsData>> {
        val requestUrl = "$userUrl/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "resource/get_zone_data")
            addParam("params", zonesParams)
            addParam("sid", sid)
        }
        val result = client.postForm(requestUrl, params)
        if (!result.isSuccessful) throwForResponse(result)
        return GeoFenceDetailsListParser(Gson()).parseResponse(result)
    }

    /**
     * Uses resource/update_zone like updateZoneRequest but keeps no returned zone; success means
     * only that the HTTP call succeeded.
     */
    private fun updateZoneStatusRequest(
            userUrl: String, zonesParams: String, sid: String
    ): ApiResult<Unit> {
        val requestUrl = "$userUrl/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "resource/update_zone")
            addParam("params", zonesParams)
            addParam("sid", sid)
        }
        val result = client.postForm(requestUrl, params)
        if (!result.isSuccessful) throwForResponse(result)
        return ApiResult(Unit)
    }

    companion object {
        /**
         * Shared by createZonesLayer and removeGeoFencesLayer; changing it in one place keeps
         * create and remove pointed at the same layer.
         */
        private const val GEO_FENCES_LAYER_NAME = "geo_fences_layer"
    }
}
