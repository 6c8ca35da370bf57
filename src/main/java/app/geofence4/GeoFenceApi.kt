/*
 * Declares the geofence operations. removeGeoFencesLayer and createZonesLayer only append render
 * calls to the given BatchBuilder and return it for chaining. The other methods post a prepared
 * JSON parameter string and a session id to a server address and return the parsed outcome as an
 * ApiResult.
 */
package app.geofence4

import app.batch.BatchBuilder
import app.network.ApiResult
import com.google.gson.Gson
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

interface GeoFenceApi {
    fun removeGeoFencesLayer(builder: BatchBuilder, gson: Gson): BatchBuilder

    fun getZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<GeoFencesGroup>

    /**
     * mapZones maps each resource id to the ids of its zones to draw; an empty map adds no call at
     * all.
     */
    fun createZonesLayer(builder: BatchBuilder, mapZones: HashMap<Long, List<Long>>, flags: Int, gson: Gson): BatchBuilder

    fun updateZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<Unit>

    fun updateZone(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<GeoFence>

    fun updateDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResult<List<ResourceData>>

    fun getZoneDetails(apiUrl: String, paramsJson: String, sid: String): ApiResult<List<GeoFenceDetailsData>>

    fun updateZoneStatus(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResult<Unit>
}
