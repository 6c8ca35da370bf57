/*
 * Carries out geofence and geofence-group operations against the remote API: each method builds a
 * JSON parameter object, sends it with the API URL from urlHelper and the session id, and maps the
 * reply into repository data. Single zone and group create, update, delete and fetch calls go
 * through geoFenceApi, while multi-item work (group updates, point lookups, zone detail fetches
 * and layer changes) is collected in a BatchBuilder and run as one batch through batchApi, whose
 * replies are read in request order. Every reply passes through the inherited unwrap. toGroupJson
 * and toGeoFenceJson supply shared fields, and callers write callMode after calling them.
 */
package app.geofence

import app.batch.BatchBuilder
import app.batch.BatchExecutor
import app.geofence2.GeoFenceRepository
import app.geofence4.GeoFenceApi
import app.network.ErrorOnlyResponseParser
import app.network.ResponseUnwrapper
import app.reports.ReportsApi
import app.request.ExtraFieldGroup
import app.remote2.WialonRemoteApi
import ui.UrlHelper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.parser.GeoFenceDetailsListParser
import com.jalberix.wialon.remote.parser.LongListMapParser

/**
 * Keeps no mutable state: every method builds its parameters and any BatchBuilder locally, and the
 * session id sid is passed into each call rather than stored.
 */
class GeoFenceRemoteRepository(
    private val geoFenceApi: GeoFenceApi,
    private val reportsApi: ReportsApi,
    private val itemApi: WialonRemoteApi,
    private val batchApi: BatchExecutor,
    private val urlHelper: UrlHelper
) : ResponseUnwrapper(), GeoFenceRepository {

    /**
     * Queues one resource/update_zones_group call per group, each with callMode update, and sends
     * them as one batch whose replies are only checked for errors; an empty list still sends an
     * empty batch.
     */
    override fun updateGroups(
        groups: List<GeoFencesGroupData>,
        geoFenceId: Long,
        sid: String
    ) {
        val gson = Gson()
        val batch = BatchBuilder()

        for (group in groups) {
            val groupJson = toGroupJson(group)
            groupJson.addProperty("callMode", "update")

            batch.addCall(
                "resource/update_zones_group",
                groupJson,
                ErrorOnlyResponseParser(gson)
            )
        }

        unwrap(batchApi.executeBatch(urlHelper.getApiUrl(), batch, sid))
    }

    /**
     * Queues one resource/get_zones_by_point call per position, each carrying the same zoneIds
     * object, and returns one ZoneData per position in input order, even when no zone matched it;
     * an empty positions list returns an empty list without any request.
     */
    override fun filterZones(
        sid: String,
        zoneIds: JsonObject,
        positions: List<PositionData>
    ): List<ZoneData> {
        val resultData = ArrayList<ZoneData>()
        if (positions.isNotEmpty()) {
            val batchRequest = BatchBuilder()

            positions.forEach {
                appendZonesByPointRequest(batchRequest, it, zoneIds)
            }

            val waveRes = unwrap(
                batchApi.executeBatch(
                    urlHelper.getApiUrl(),
                    batchRequest,
                    sid
                )
            )

            // Responses come back in the order of the requested points
            waveRes.responses.forEachIndexed { index, res ->
                val map: Map<String, List<Long>> =
                    unwrap(res)!! as Map<String, List<Long>>
                // Reply i belongs to positions[i]. Map keys are resource ids as strings and must parse
                // as Long. A null reply for any point throws.
                val data = positions[index]
                // For example, a reply {"12": [3, 4]} yields two entries with resourceId 12 and
                // geoFenceIds 3 and 4.
                val groupData = ArrayList<GeoFenceDetailsData>()
                for (key in map.keys) {
                    for (zoneId in map[key]!!) {
                        groupData.add(
                            GeoFenceDetailsData(
                                resourceId = key.toLong(),
                                geoFenceId = zoneId
                            )
                        )
                    }
                }
                resultData.add(ZoneData(data.latitude, data.longitude, groupData))
            }

        }

        return resultData
    }

    /**
     * Creates a zone from toGeoFenceJson, which still carries the given geoFenceId, and maps the
     * reply. updateGeoFence is the same call with callMode update.
     */
    override fun createGeoFence(
        geoFence: GeoFenceDetailsData,
        sid: String
    ): GeoFenceData {
        // toGeoFenceJson throws if minVisibleZoom, maxVisibleZoom or color is null, so a zone must
        // carry all three before it is created.
        val json = toGeoFenceJson(geoFence)
        json.addProperty("callMode", "create")

        return unwrap(
            geoFenceApi.updateZone(
                urlHelper.getApiUrl(),
                json.toString(),
                geoFence.resourceId,
                sid
            )
        ).toGeoFenceData()
    }

    /**
     * Asks for avl_resource items with the geofence and geofence-group flag bits combined by or,
     * so both field groups are requested in a single call; max_items, mode and the spec wrapping
     * are sent as fixed values.
     */
    override fun getGeoFencesAndGroups(
        resourceId: Long,
        sid: String
    ): Pair<List<GeoFenceData>, List<GeoFencesGroupData>> {
        val spec = JsonObject()
        spec.addProperty("type", "type")
        spec.addProperty("max_items", -1)
        spec.addProperty("data", "avl_resource")
        spec.addProperty("mode", 1)
        spec.addProperty(
            "flags",
            ExtraFieldGroup.GEOFENCES.flag or ExtraFieldGroup.GEOFENCES_GROUPS.flag
        )

        val p = JsonObject()

        val specJs = JsonArray()
        specJs.add(spec)
        p.add("spec", specJs)

        val rawData = unwrap(
            geoFenceApi.updateDataFlags(
                resourceId,
                urlHelper.getApiUrl(),
                p.toString(),
                sid
            )
        )

        val geoFences = mutableListOf<GeoFenceData>()
        val geoFencesGroups = mutableListOf<GeoFencesGroupData>()

        // Each returned item's zones and groups are appended in response order, and an item whose
        // list is null adds nothing to that side.
        rawData.forEach {
            it.geoFences?.forEach { element -> geoFences.add(element) }
            it.geoFencesGroups?.forEach { group -> geoFencesGroups.add(group) }
        }

        return Pair(geoFences, geoFencesGroups)
    }

    /**
     * resourceId is sent both in the JSON and as the call's item argument.
     */
    override fun removeGeoFence(
        resourceId: Long,
        geoFenceId: Long,
        sid: String
    ) {
        val json = JsonObject()
        json.addProperty("itemId", resourceId)
        json.addProperty("id", geoFenceId)
        json.addProperty("callMode", "delete")
        // Deletion goes through updateZoneStatus, and the unwrapped reply is discarded.
        unwrap(geoFenceApi.updateZoneStatus(urlHelper.getApiUrl(), json.toString(), resourceId, sid))
    }

    /**
     * updateGroup and createGroup share toGroupJson and getZonesGroup and differ only in the
     * callMode written afterwards.
     */
    override fun updateGroup(
        geoFencesGroup: GeoFencesGroupData,
        sid: String
    ): GeoFencesGroupData {
        val json = toGroupJson(geoFencesGroup)
        json.addProperty("callMode", "update")

        val data = unwrap(
            geoFenceApi.getZonesGroup(
                urlHelper.getApiUrl(),
                json.toString(),
                geoFencesGroup.resourceId,
                sid
            )
        )
        return data.toGeoFencesGroupData()
    }

    /**
     * Same delete shape as removeGeoFence, with the group id as id, but sent through
     * updateZonesGroup.
     */
    override fun removeGroup(
        resourceId: Long,
        groupId: Long,
        sid: String
    ) {
        val json = JsonObject()
        json.addProperty("itemId", resourceId)
        json.addProperty("id", groupId)
        json.addProperty("callMode", "delete")

        unwrap(geoFenceApi.updateZonesGroup(urlHelper.getApiUrl(), json.toString(), resourceId, sid))
    }

    /**
     * Both removal calls share one batch, reports layer queued first, so they are sent in a single
     * request.
     */
    override fun removeLayers(sid: String) {
        val gson = Gson()

        val batchRequest = BatchBuilder()
        reportsApi.removeReportsLayer(batchRequest, gson)
        geoFenceApi.removeGeoFencesLayer(batchRequest, gson)

        unwrap(
            batchApi.executeBatch(
                urlHelper.getApiUrl(),
                batchRequest,
                sid
            )
        )
    }

    override fun updateGeoFence(
        geoFence: GeoFenceDetailsData,
        sid: String
    ): GeoFenceData {
        val json = toGeoFenceJson(geoFence)
        json.addProperty("callMode", "update")

        return unwrap(
            geoFenceApi.updateZone(
                urlHelper.getApiUrl(),
                json.toString(),
                geoFence.resourceId,
                sid
            )
        ).toGeoFenceData()
    }

    /**
     * The create call is queued after the two layer removals in the same batch, and zones and
     * flags are handed to createZonesLayer unchanged.
     */
    override fun createZonesLayer(
        userId: Long,
        zones: HashMap<Long, List<Long>>,
        flags: Int,
        sid: String
    ) {
        val gson = Gson()

        val batchRequest = BatchBuilder()
        reportsApi.removeReportsLayer(batchRequest, gson)
        geoFenceApi.removeGeoFencesLayer(batchRequest, gson)
        geoFenceApi.createZonesLayer(batchRequest, zones, flags, gson)

        unwrap(
            batchApi.executeBatch(
                urlHelper.getApiUrl(),
                batchRequest,
                sid
            )
        )
    }

    override fun filterDetails(
        zonesByResource: Map<Long, List<GeoFenceDetailsData>>,
        sid: String
    ): List<GeoFenceDetailsData> {
        val resultList = ArrayList<GeoFenceDetailsData>()

        val batchRequest = BatchBuilder()
        // There is one get_zone_data call per resource, and replies are flattened in key order.
        // The !! holds because each key comes from zonesByResource itself. An empty map still sends a batch
        // with no calls.
        for (resourceId in zonesByResource.keys) {
            appendZoneDataRequest(batchRequest, resourceId, zonesByResource[resourceId]!!)
        }

        val waveRes =
            unwrap(batchApi.executeBatch(urlHelper.getApiUrl(), batchRequest, sid))
        // Each reply is unwrapped and cast unchecked to a list of details; a null reply throws
        // before any later reply is read.
        waveRes.responses.forEach { response ->
            val items = unwrap(response)!! as List<GeoFenceDetailsData>
            for (item in items) {
                resultList.add(item)
            }
        }

        return resultList
    }

    /**
     * Sends the group's own geoFencesGroupId as id alongside callMode create, and maps the reply
     * into a new group object.
     */
    override fun createGroup(
        geoFenceGroup: GeoFencesGroupData,
        sid: String
    ): GeoFencesGroupData {
        val json = toGroupJson(geoFenceGroup)
        json.addProperty("callMode", "create")

        return unwrap(
            geoFenceApi.getZonesGroup(
                urlHelper.getApiUrl(),
                json.toString(),
                geoFenceGroup.resourceId,
                sid
            )
        ).toGeoFencesGroupData()
    }

    /**
     * Requests the details of a single zone with flags 27, a different value from the 19 that
     * appendZoneDataRequest sends, and returns the first element, so an empty reply throws
     * NoSuchElementException.
     */
    override fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, sid: String): GeoFenceDetailsData {
        val paramsJson = JsonObject()
        paramsJson.add("itemId", JsonPrimitive(resourceId))

        val idsArray = JsonArray()
        idsArray.add(JsonPrimitive(geoFenceId))
        paramsJson.add("col", idsArray)

        paramsJson.add("flags", JsonPrimitive(27))

        return unwrap(
            geoFenceApi.getZoneDetails(
                urlHelper.getApiUrl(),
                paramsJson.toString(),
                sid
            )
        ).first()
    }

    /**
     * Builds its own parameters instead of using toGeoFenceJson: id is 0 with callMode create,
     * flags come from the source zone rather than the fixed 112, no description or zoom bounds are
     * sent, and oldItemId with oldZoneId point back at the source zone; color must be non-null.
     */
    override fun copyGeoFence(
        geoFence: GeoFenceDetailsData,
        sid: String
    ): GeoFenceData {
        val params = JsonObject()
        params.addProperty("itemId", geoFence.resourceId)
        params.addProperty("id", 0)
        params.addProperty("callMode", "create")
        params.addProperty("n", geoFence.name)
        params.addProperty("t", geoFence.type)
        params.addProperty("w", geoFence.wParam)
        params.addProperty("f", geoFence.flags)
        // Color is sent as an unsigned 32-bit value
        params.addProperty("c", geoFence.color!!.toLong() and 0xFFFFFFFFL)

        val pointsArr = JsonArray()
        for (point in geoFence.points) {
            val pointJson = JsonObject()
            pointJson.addProperty("x", point.x)
            pointJson.addProperty("y", point.y)
            pointJson.addProperty("r", point.radius)

            pointsArr.add(pointJson)
        }
        params.add("p", pointsArr)

        params.addProperty("oldItemId", geoFence.resourceId)
        params.addProperty("oldZoneId", geoFence.geoFenceId)

        return unwrap(
            geoFenceApi.updateZone(
                urlHelper.getApiUrl(),
                params.toString(),
                geoFence.resourceId,
                sid
            )
        ).toGeoFenceData()
    }

    /**
     * Adds one resource/get_zone_data call for a resource, listing the geoFenceId of every zone
     * given, with GeoFenceDetailsListParser reading the reply that filterDetails later casts to a
     * list; it returns the same builder it was given.
     */
    private fun appendZoneDataRequest(
        batch: BatchBuilder,
        resourceId: Long,
        zones: List<GeoFenceDetailsData>
    ): BatchBuilder {
        val gson = Gson()

        val ids = JsonArray()
        zones.forEach {
            ids.add(JsonPrimitive(it.geoFenceId))
        }

        val params = HashMap<String, com.google.gson.JsonElement>()
        params["itemId"] = JsonPrimitive(resourceId)
        params["col"] = ids
        params["flags"] = JsonPrimitive(19)

        batch.addCallWithParams(
            "resource/get_zone_data",
            params,
            GeoFenceDetailsListParser(gson)
        )

        return batch
    }

    /**
     * Nests the zone ids and coordinates under a spec parameter; LongListMapParser reads the reply
     * into the map of resource id strings to zone ids that filterZones walks.
     */
    private fun appendZonesByPointRequest(
        batch: BatchBuilder,
        data: PositionData,
        zoneIds: JsonObject
    ): BatchBuilder {
        val callParams = JsonObject()
        callParams.add("zoneId", zoneIds)
        callParams.addProperty(
            "lat",
            data.latitude
        )
        callParams.addProperty(
            "lon",
            data.longitude
        )

        batch.addCallWithParams(
            "resource/get_zones_by_point",
            mapOf("spec" to callParams),
            LongListMapParser(
                Gson()
            )
        )

        return batch
    }

    /**
     * Maps a group to its request fields; a null geoFences list is sent as an empty zns array.
     */
    private fun toGroupJson(data: GeoFencesGroupData): JsonObject {
        val group = JsonObject()
        group.addProperty("itemId", data.resourceId)
        group.addProperty("id", data.geoFencesGroupId)
        group.addProperty("n", data.name)
        group.addProperty("d", data.description)

        val zns = JsonArray()
        data.geoFences?.forEach {
            zns.add(it)
        }

        group.add("zns", zns)
        // Callers overwrite callMode: createGroup sets create, while updateGroup and updateGroups set
        // update again.
        group.addProperty("callMode", "update")
        return group
    }

    /**
     * Maps a zone to its create or update fields without callMode; color is masked to 32 bits, so
     * a color of -1 is sent as 4294967295.
     */
    private fun toGeoFenceJson(data: GeoFenceDetailsData): JsonObject {
        val zone = JsonObject()
        zone.addProperty("itemId", data.resourceId)
        zone.addProperty("id", data.geoFenceId)
        zone.addProperty("n", data.name)
        zone.addProperty("d", data.description)
        // Zoom bounds go out one lower than stored, so a maxVisibleZoom of 18 is sent as 17; a
        // null bound throws.
        zone.addProperty("min", data.minVisibleZoom!! - 1)
        zone.addProperty("max", data.maxVisibleZoom!! - 1)
        zone.addProperty("t", data.type)

        val pointArray = JsonArray()
        data.points.forEach {
            val point = JsonObject()
            point.addProperty("x", it.x)
            point.addProperty("y", it.y)
            point.addProperty("r", it.radius)

            pointArray.add(point)
        }

        zone.add("p", pointArray)
        zone.addProperty("w", data.wParam)
        // Flags are fixed at 112 for every create and update, whatever the zone's own flags field
        // holds.
        zone.addProperty("f", 112)
        // Color is sent as an unsigned 32-bit value
        zone.addProperty("c", data.color!!.toLong() and 0xFFFFFFFFL)

        return zone
    }
}
