/*
 * Turns a server reply shaped as a two-element array, an id followed by an object, into a GeoFence
 * or GeoFencesGroup. Any other shape yields an Error result. The id always comes from element 0,
 * and the caller's resourceId is copied into the model.
 */
package app.geofence4

import app.network.ApiResult
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFenceRect
import com.jalberix.wialon.remote.model.GeoFencesGroup

fun parseGeoFence(json: JsonElement?, resourceId: Long): ApiResult<GeoFence> {
	// A bare object reply is rejected up front; only the array form carries data.
	if (json == null || json.isJsonObject) return ApiResult(Error())
	if (json !is JsonArray) return ApiResult(Error())
	val array: JsonArray = json
	val id = array[0]?.asLong
	if (id == null || array[1]?.isJsonObject != true) return ApiResult(Error())
	// The object must contain an "id" key to count as a zone. Its bounds "b" must give min, max
	// and centre coordinates. For example [42, {"id":..,"n":"Depot","d":"","t":1,"b":{..}}] yields
	// a GeoFence with id 42.
	if (array[1].asJsonObject.has("id")) {
		val bounds = array[1].asJsonObject["b"].asJsonObject
		val rect = GeoFenceRect(
			bounds["min_x"].asDouble,
			bounds["min_y"].asDouble,
			bounds["max_x"].asDouble,
			bounds["max_y"].asDouble,
			bounds["cen_x"].asDouble,
			bounds["cen_y"].asDouble
		)
		val geoFence = GeoFence(
			id = id,
			resourceId = resourceId,
			name = array[1].asJsonObject["n"].asString,
			image = if (array[1].asJsonObject.has("icon")) array[1].asJsonObject["icon"].asString else "",
			description = array[1].asJsonObject["d"].asString,
			zoneType = array[1].asJsonObject["t"].asInt,
			geoFenceRect = rect
		)
		return ApiResult(geoFence)
	}
	return ApiResult(Error())

}

/**
 * Same envelope check as parseGeoFence; a group needs an "id" key and a "zns" array of zone ids.
 */
fun parseZonesGroup(json: JsonElement?, resourceId: Long): ApiResult<GeoFencesGroup> {
	if (json == null || json.isJsonObject) return ApiResult(Error())
	if (json !is JsonArray) return ApiResult(Error())
	val array: JsonArray = json
	val id = array[0]?.asLong
	if (id == null || array[1]?.isJsonObject != true) return ApiResult(Error())
	if (array[1].asJsonObject.has("id")) {
		val jsonArray: JsonArray = array[1].asJsonObject["zns"].asJsonArray
		val listOfZones: ArrayList<Long> = arrayListOf()
		// An empty "zns" gives an empty zoneIds list, so [7, {"id":..,"n":"A","d":"","zns":[]}] is
		// still a valid group with id 7.
		if (jsonArray.size() > 0) jsonArray.forEach {
			listOfZones.add(it.asLong)
		}
		val group = GeoFencesGroup(
			id = id,
			resourceId = resourceId,
			name = array[1].asJsonObject["n"].asString,
			description = array[1].asJsonObject["d"].asString,
			zoneIds = listOfZones
		)
		return ApiResult(group)
	}
	return ApiResult(Error())

}
