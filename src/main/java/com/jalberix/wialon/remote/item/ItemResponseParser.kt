/*
 * Turns okhttp responses, and JSON trees parsed elsewhere, into typed results for the remote item
 * API. Functions that take a Response read the body into a JSON tree and check it with parseError
 * first. They then return an ApiResult holding either that error or the mapped value. Functions
 * that take a tree instead return null when their expected key is absent. parseItems streams the
 * body through a lenient JsonReader and decodes items one at a time without building a full tree.
 * ItemResponseParser only forwards to the top-level functions, so callers can reach all of them
 * through one object.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.Strictness
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.jalberix.wialon.remote.drivers.DriverRemoteData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.ItemEvent
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import com.jalberix.wialon.remote.parser.getIntOrZero
import com.jalberix.wialon.remote.parser.parseItem
import com.jalberix.wialon.remote.parser.parseJsonBody
import com.jalberix.wialon.remote.parser.parseUnitState
import app.network.ApiResult
import app.network.parseError
import okhttp3.Response

/**
 * Reads the server time "tm" and the "events" list. When "units_update" is present, it also reads
 * that object: its keys are unit ids written as decimal strings, and its values are arrays passed
 * to parseUnitState. A missing "units_update" gives an empty state map, not an error.
 */
fun parseItemEvents(response: Response): ApiResult<ItemEventsResponse> {
    val gson = Gson()
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    }
    // Once parseError has found no error, the body must be a JSON object; a null or non-object
    // body throws here instead of becoming an ApiResult.
    val root = body!!.asJsonObject

    val tm = root["tm"].asLong

    // The anonymous TypeToken subclass keeps the List<ItemEvent> element type at runtime, so Gson
    // builds ItemEvent instances rather than generic maps.
    val listType = object : TypeToken<List<ItemEvent>>() {}.type
    val events = gson.fromJson<List<ItemEvent>>(root["events"], listType)
    val eventsMap = mutableMapOf<Long, com.jalberix.wialon.remote.model.UnitState>()
    if (root.has("units_update")) {
        val jsObj = root["units_update"].asJsonObject
        // Each key becomes the map key through toLong, so "734" maps to 734L, and a non-numeric
        // key throws NumberFormatException.
        jsObj.entrySet().forEach { (key, jsonElement) ->
            val id = key.toLong()
            val parsed = parseUnitState(gson, jsonElement.asJsonArray)
            eventsMap[id] = parsed
        }
    }
    val response = ItemEventsResponse(
        tm,
        events,
        UnitStatesResponse(eventsMap)
    )
    return ApiResult(response)
}

fun parseTotalItemsCount(response: Response, endpoint: String): ApiResult<Int> {
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    } else {
        // Reads "totalItemsCount" from the object body through getIntOrZero.
        return ApiResult(body?.asJsonObject?.getIntOrZero("totalItemsCount")!!)
    }
}

/**
 * Builds one DriverRemoteData for each entry of the "drvrs" object and ignores the entry keys.
 * Returns null, not an empty list, when the tree is not an object or has no "drvrs"; an empty
 * "drvrs" object gives an empty list.
 */
fun parseDrivers(gson: Gson, jsonTree: JsonElement?): List<DriverRemoteData>? {
    if (jsonTree !is JsonObject || !jsonTree.has("drvrs")) {
        return null
    }
    val res = mutableListOf<DriverRemoteData>()
    jsonTree["drvrs"].asJsonObject.entrySet().forEach { (_, drNode) ->
        val dr = gson.fromJson(drNode, DriverRemoteData::class.java)
        // Every driver from one tree gets the same resource id, taken from the enclosing object's
        // "id".
        val unitId = jsonTree["id"].asLong
        dr.resourceId = unitId
        res.add(dr)
    }
    return res
}

/**
 * Flattens two levels of nesting. body.items is a list of groups, each group's "items" holds type
 * nodes, and every type node becomes its own inner list filled recursively. For example, two
 * groups with 2 and 3 type nodes give 5 inner lists, and group boundaries are not kept.
 */
fun parseProfileTypeGroups(response: Response): ApiResult<List<List<ProfileType>>> {
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    }
    val units = mutableListOf<List<ProfileType>>()
    body?.asJsonObject?.get("items")?.asJsonArray?.forEach { group ->
        val groupItems = group.asJsonObject["items"]?.asJsonArray
        // A group without an "items" array adds nothing instead of failing.
        if (groupItems != null) {
            groupItems.forEach { type ->
                val profileTypeList = mutableListOf<ProfileType>()
                collectProfileTypes(type.asJsonObject, profileTypeList)
                units.add(profileTypeList)
            }
        }
    }
    return ApiResult(units)
}

/**
 * Depth-first walk that appends this node's ProfileType before those of its nested "items", so a
 * parent always comes before its descendants. A missing "key", "name" or "comment" reads as an
 * empty string. A node with a blank key is not added, but its children are still visited.
 */
fun collectProfileTypes(jo: JsonObject, typesList: MutableList<ProfileType>) {
    val key = if (jo.has("key")) jo["key"].asString else ""
    val name = if (jo.has("name")) jo["name"].asString else ""
    val description = if (jo.has("comment")) jo["comment"].asString else ""
    if (!key.isBlank()) {
        typesList.add(ProfileType(key, name, description))
    }
    // jo["items"] is null when the key is missing, which ends the recursion at leaf nodes.
    val items = jo["items"]
    items?.asJsonArray?.forEach { typeNode ->
        val obj = typeNode.asJsonObject
        collectProfileTypes(obj, typesList)
    }
}

/**
 * Follows the same pattern as parseDrivers, applied to the "rep" object. It also returns null up
 * front when "id" is missing, so templates are built only when a resource id can be attached.
 */
fun parseReportTemplates(gson: Gson, jsonTree: JsonElement?): List<ReportTemplateModel>? {
    if (jsonTree !is JsonObject || !jsonTree.has("rep") || !jsonTree.has("id")) {
        return null
    }
    val res = mutableListOf<ReportTemplateModel>()
    jsonTree["rep"].asJsonObject.entrySet().forEach { (_, element) ->
        val tmpl = gson.fromJson(element, ReportTemplateModel::class.java)
        val unitId = jsonTree["id"].asLong
        tmpl.resourceId = unitId
        res.add(tmpl)
    }
    return res
}

/**
 * Resolves the owning resource id first. An "id" in the tree overrides the resourceId argument,
 * and if neither is available the function returns null. For example, a tree with "zl" but no
 * "id", passed resourceId 12, gives geofences tagged with 12.
 */
fun parseGeoFences(jsonTree: JsonElement?, resourceId: Long?): List<GeoFence>? {
    var id = resourceId
    if (jsonTree !is JsonObject || !jsonTree.has("zl")) {
        return null
    }
    if (jsonTree.has("id")) {
        id = jsonTree["id"].asJsonPrimitive.asLong
    }
    if (id == null) {
        return null
    }
    val list = mutableListOf<GeoFence>()
    // Entry keys are discarded, and the list follows the entry order of the "zl" object.
    jsonTree["zl"].asJsonObject.entrySet().forEach { (_, element) ->
        val geoFence = GsonBuilder()
            .serializeNulls()
            .create()
            .fromJson(element, GeoFence::class.java)
        geoFence.resourceId = id
        list.add(geoFence)
    }
    return list
}

/**
 * Mirrors parseGeoFences for the "zg" groups object, with the same id resolution: the tree's "id"
 * first, then resourceId, otherwise null.
 */
fun parseGeoFencesGroups(jsonTree: JsonElement?, resourceId: Long?): List<GeoFencesGroup>? {
    var id = resourceId
    if (jsonTree !is JsonObject || !jsonTree.has("zg")) {
        return null
    }
    if (jsonTree.has("id")) {
        id = jsonTree["id"].asJsonPrimitive.asLong
    }
    if (id == null) {
        return null
    }
    val list = mutableListOf<GeoFencesGroup>()
    jsonTree["zg"].asJsonObject.entrySet().forEach { (_, element) ->
        val geoFencesGroup = GsonBuilder()
            .serializeNulls()
            .create()
            .fromJson(element, GeoFencesGroup::class.java)
        geoFencesGroup.resourceId = id
        list.add(geoFencesGroup)
    }
    return list
}

/**
 * Expects a successful body to be a JSON array of primitives. Each element is converted with
 * asString, so numbers come back in their text form.
 */
fun parseStringArray(response: Response): ApiResult<List<String>> {
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    } else {
        val array = body!!.asJsonArray
        val list = mutableListOf<String>()
        array.forEach { list.add(it.asString) }
        return ApiResult(list)
    }
}

fun parseResourceName(response: Response): ApiResult<String> {
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    } else {
        // Takes the "name" of the first array element only when the body is a non-empty array
        // whose first element is an object with that key. Any other shape, including an empty
        // array, gives an empty string rather than an error.
        val name = if (body
                ?.isJsonArray == true
            && body.asJsonArray.size() > 0
            && body.asJsonArray[0].isJsonObject
            && body.asJsonArray[0].asJsonObject.has("name")
            && body.asJsonArray[0].asJsonObject["name"].asString != null
        ) {
            body.asJsonArray[0].asJsonObject["name"].asString
        } else {
            ""
        }

        return ApiResult(name)
    }
}

fun parseReportSettings(response: Response): ApiResult<ReportSettingsModel> {
    val gson = Gson()
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    } else {
        // Maps the whole object body onto ReportSettingsModel with a default Gson; fields are
        // matched against that model's declarations.
        return ApiResult(gson.fromJson(body?.asJsonObject, ReportSettingsModel::class.java))
    }
}

/**
 * The body is an object keyed by unit id strings, and each value is an array decoded by
 * parseUnitState. Unlike in parseItemEvents, the states sit at the top level rather than under
 * "units_update".
 */
fun parseKeyedMessages(response: Response): ApiResult<UnitStatesResponse> {
    val gson = Gson()
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    }
    val jsonObject = body!!.asJsonObject
    val eventsMap = mutableMapOf<Long, com.jalberix.wialon.remote.model.UnitState>()
    jsonObject.entrySet().forEach { (key, jsonElement) ->
        val id = key.toLong()
        val parsed = parseUnitState(gson, jsonElement.asJsonArray)
        eventsMap[id] = parsed
    }
    return ApiResult(UnitStatesResponse(eventsMap))
}

/**
 * Streams the body instead of parsing it into a tree first. Through use, both the char stream and
 * the JsonReader are closed when readItemsResponse returns or throws.
 */
fun parseItems(response: Response, endpoint: String): ApiResult<List<Item>> {
    return response.body!!.charStream().use { charReader ->
        JsonReader(charReader).use { reader ->
            reader.setStrictness(Strictness.LENIENT) // allow non-strict JSON

            readItemsResponse(reader, endpoint)
        }
    }
}

/**
 * Reads the top-level object's names in order. "items" appends each element, unknown names are
 * skipped, and "error" returns at once. On "error", any items already read are dropped and
 * endObject is never reached. An object with neither key gives an empty list.
 */
private fun readItemsResponse(reader: JsonReader, type: String): ApiResult<List<Item>> {
    val gson = Gson()
    val items = mutableListOf<Item>()

    reader.beginObject()
    while (reader.hasNext()) {
        when (reader.nextName()) {
            "error" -> return readError(reader, gson)
            "items" -> readItemArray(reader, gson, items, type)
            else -> reader.skipValue()
        }
    }
    reader.endObject()

    return ApiResult(items)
}

/**
 * Consumes the whole array and hands each element to parseItem along with the endpoint type. Each
 * parseItem call has to consume exactly one element, so that hasNext stays aligned with the array
 * boundaries.
 */
private fun readItemArray(
    reader: JsonReader,
    gson: Gson,
    items: MutableList<Item>,
    type: String
) {
    reader.beginArray()
    while (reader.hasNext()) {
        items.add(parseItem(gson, reader, type))
    }
    reader.endArray()
}

/**
 * Expects the reader to be positioned at the value of "error" (the error code). The value is
 * consumed, and parseError must return non-null for it.
 */
private fun readError(reader: JsonReader, gson: Gson): ApiResult<List<Item>> {
    // Reads the error value as a JsonElement and wraps it as {"error": value}, so parseError sees
    // the same shape it gets from a body parsed into a tree.
    val errorElement = JsonObject().apply { add("error", gson.fromJson(reader, JsonElement::class.java)) }
    val error = parseError(errorElement)
    return ApiResult(error!!)
}

/**
 * Keeps only messages that are objects with both "pos" and "t", where "pos" is itself an object. A
 * null "pos" is JsonNull and is skipped. Each Position takes its time from "t". The result is
 * empty when "count" or "messages" is missing.
 */
fun parsePositions(response: Response): ApiResult<List<Position>> {
    val gson = Gson()
    val body = response.body?.parseJsonBody()
    val error = parseError(body)
    if (error != null) {
        return ApiResult(error)
    }
    val jsonObject = body!!.asJsonObject
    val positions = mutableListOf<Position>()
    if (jsonObject.has("count") && jsonObject.has("messages")) {
        jsonObject["messages"].asJsonArray.forEach { element ->
            if (element.isJsonObject && element.asJsonObject.has("pos") && element.asJsonObject.has(
                    "t"
                )
            ) {
                if (element.asJsonObject["pos"] is JsonObject) {
                    val position =
                        gson.fromJson(
                            element.asJsonObject["pos"].asJsonObject,
                            Position::class.java
                        )
                    position.time = element.asJsonObject["t"].asLong
                    positions.add(position)
                }
            }
        }
    }
    return ApiResult(positions)
}

/**
 * Each member calls the top-level function of the same name through its fully qualified name. An
 * unqualified call inside the object would resolve to the member itself and recurse.
 */
object ItemResponseParser {
    fun parseItemEvents(response: Response) = com.jalberix.wialon.remote.item.parseItemEvents(response)
    fun parseTotalItemsCount(response: Response, endpoint: String) =
        com.jalberix.wialon.remote.item.parseTotalItemsCount(response, endpoint)
    fun parseDrivers(gson: Gson, jsonTree: JsonElement?) = com.jalberix.wialon.remote.item.parseDrivers(gson, jsonTree)
    fun parseProfileTypeGroups(response: Response) = com.jalberix.wialon.remote.item.parseProfileTypeGroups(response)
    fun parseReportTemplates(gson: Gson, jsonTree: JsonElement?) =
        com.jalberix.wialon.remote.item.parseReportTemplates(gson, jsonTree)
    fun parseGeoFences(jsonTree: JsonElement?, resourceId: Long?) =
        com.jalberix.wialon.remote.item.parseGeoFences(jsonTree, resourceId)
    fun parseGeoFencesGroups(jsonTree: JsonElement?, resourceId: Long?) =
        com.jalberix.wialon.remote.item.parseGeoFencesGroups(jsonTree, resourceId)
    fun parseStringArray(response: Response) = com.jalberix.wialon.remote.item.parseStringArray(response)
    fun parseResourceName(response: Response) = com.jalberix.wialon.remote.item.parseResourceName(response)
    fun parseKeyedMessages(response: Response) = com.jalberix.wialon.remote.item.parseKeyedMessages(response)
    fun parseItems(response: Response, endpoint: String) = com.jalberix.wialon.remote.item.parseItems(response, endpoint)
    fun parsePositions(response: Response) = com.jalberix.wialon.remote.item.parsePositions(response)
}
