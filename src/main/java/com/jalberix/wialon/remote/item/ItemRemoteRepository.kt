/*
 * Implements the WialonApi operations against a remote item API. Each method builds its request
 * parameters as Gson JSON objects and sends them either as one itemApi call or as a BatchBuilder
 * batch run by batchApi. It then converts the unwrapped result into domain data. For a batch, the
 * outer unwrap covers the batch as a whole; getResponseByService then picks one call's response by
 * service name, and that response is unwrapped again, so the service names passed to addCall must
 * match the names looked up. Item-loading methods cast parsed responses to Item lists, some assign
 * unit ids by position, and all finish with groupItemsByCategory. The class keeps no mutable
 * state, and every request reads urlHelper.baseUrl at call time.
 */
package com.jalberix.wialon.remote.item

import app.access2.ObjectType
import ui.ApiErrorException
import ui.UrlHelper
import app.batch.BatchBuilder
import app.batch.BatchExecutor
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.parser.ItemsByTypeParser
import app.remote.EventsApi
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.ErrorParser
import app.network.ResponseParser
import app.network.ResponseUnwrapper
import app.remote2.WialonRemoteApi
import app.request.ExtraFieldGroup
import app.request.MessageFilter
import app.request.PropertyGroup
import app.request.RequestBuilder
import app.request.UnitFlagGroup
import app.sync2.SessionData2
import app.sync2.UnitStates
import app.sync2.WialonApi

/**
 * itemApi serves single requests and batchApi runs whole batches. eventsApi is only used here to
 * add calls to batches built by this class.
 */
class ItemRemoteRepository(
    private val itemApi: WialonRemoteApi,
    private val eventsApi: EventsApi,
    private val batchApi: BatchExecutor,
    private val urlHelper: UrlHelper
) : ResponseUnwrapper(), WialonApi {

    /**
     * Fetches events once and hands them to a fresh ItemEventDispatcher built from the requested
     * sessionIds and the response's server time, so nothing carries over between calls.
     */
    override fun loadSession(sessionIds: Map<ObjectType, Set<Long>>, sid: String): SessionData2 {
        val response = unwrap(itemApi.getEvents(urlHelper.baseUrl, sid))
        
        return ItemEventDispatcher(sessionIds, response.serverTime, Gson())
            .processEvents(response.events, urlHelper.baseUrl)
    }

    /**
     * Uses the same single events request as loadSession, so the session and the unit states come
     * from one server response.
     */
    override fun loadSessionAndStates(
        sessionIds: Map<ObjectType, Set<Long>>,
        sid: String
    ): Pair<SessionData2, UnitStates> {
        val response = unwrap(itemApi.getEvents(urlHelper.baseUrl, sid))
        val events = response.events
        // If unitsStates is absent or its states are null, an empty UnitStatesResponse is mapped
        // instead, so such a response still yields a result rather than failing in the mapper.
        val states = response.unitsStates?.takeIf { it.states != null } ?: UnitStatesResponse(emptyMap())
        val dispatcher = ItemEventDispatcher(sessionIds, response.serverTime, Gson())

        // Map response into domain UnitStates
        val mappedStates = UnitStateMapper.map(states)
        // The dispatcher was built before the states were mapped, but it only reads the events
        // list, so the order of these two steps does not change either result.
        val session = dispatcher.processEvents(events, urlHelper.baseUrl)
        return session to mappedStates
    }

    /**
     * If groups is null or empty, spec stays an empty object and is still sent as the only element
     * of the spec array.
     */
    override fun loadItemsByGroup(groups: List<Long>?, not: Boolean, sid: String): Map<ObjectType, List<Any?>> {
        val spec = JsonObject().apply {
            if (!groups.isNullOrEmpty()) {
                addProperty("type", "col")
                addProperty("max_items", -1)
                add("data", JsonArray().apply { groups.forEach { add(it) } })
                // The not flag only selects the mode, 1 when true and 2 when false; both branches
                // send the same flags.
                if (not) {
                    addProperty("mode", 1)
                    addProperty("flags", RequestBuilder.unitDataFlags)
                } else {
                    addProperty("mode", 2)
                    addProperty("flags", RequestBuilder.unitDataFlags)
                }
            }
        }
        val params = JsonObject().apply {
            add("spec", JsonArray().apply { add(spec) })
        }
        val items = unwrap(
            itemApi.updateDataFlags(urlHelper.baseUrl, params.toString(), sid)
        )
        // Each returned unit gets its id from groups at the same position, which relies on the
        // response listing units in request order. With groups null, every id is set to null.
        items[ObjectType.AVL_UNIT]?.forEachIndexed { i, item ->
            (item as Item).id = groups?.get(i)
        }
        return (items as Map<ObjectType, List<Item>>).groupItemsByCategory()
    }

    /**
     * Sends a single batch holding an events-flags call followed by a data-flags call. Only the
     * core/update_data_flags response is read, and the !! fails if that response is missing.
     */
    override fun loadItemsForIds(unitIds: List<Long>, not: Boolean, sid: String): Map<ObjectType, List<Any?>> {
        val batch = BatchBuilder().apply {
            // Note the inversion: not = false passes true to the events call.
            eventsApi.addUnitEventsFlags(this, unitIds.toLongArray(), !not)
            addUnitDataFlags(this, unitIds, Gson())
        }
        val results = unwrap(batchApi.executeBatch(urlHelper.baseUrl, batch, sid))
            .getResponseByService("core/update_data_flags")
        val items = unwrap(results!!)!! as Map<ObjectType, List<Any?>>
        items[ObjectType.AVL_UNIT]?.forEachIndexed { i, unit ->
            val item = unit as Item
            // Unlike loadItemsByGroup, an id is only filled in when the parsed item has none,
            // taking unitIds at the same index.
            if (item.id == null) item.id = unitIds[i]
        }
        return (items as Map<ObjectType, List<Item>>).groupItemsByCategory()
    }

    override fun loadUnits(sid: String): List<UnitData> {
        // Asks for every unit whose whvm property matches the "!null" mask, with all property
        // fields and a from/to range of 0 to 0.
        val spec =  buildWhvmSpec(ObjectType.AVL_UNIT, 1, PropertyGroup.ALL_FIELDS.flag, 0, 0)
        val units = unwrap(itemApi.fetchItemBatch(urlHelper.baseUrl, spec.toString(), sid))
        return units.toUnitDataList()
    }

    override fun getNotifications(id: Long, sid: String): List<NotificationData> {
        val spec = buildNotificationsSpec()
        // The resource id goes to the API call separately from the spec, which searches resources
        // by their notifications property.
        val notifications = unwrap(itemApi.fetchNotificationTemplates(id, urlHelper.baseUrl, spec.toString(), sid))
        return notifications.toNotificationDataList()
    }

    /**
     * Each non-null argument adds exactly one call, so passing only name sends only
     * item/update_name. With all three null, an empty batch is still executed.
     */
    override fun updateNotification(unitId: Long, name: String?, url: String?, rotated: Boolean?, sid: String) {
        val batch = BatchBuilder()
        name?.let {
            batch.addCall(
                "item/update_name",
                JsonObject().apply { addProperty("itemId", unitId); addProperty("name", name) },
                ErrorOnlyResponseParser(Gson())
            )
        }
        url?.let {
            batch.addCall(
                "unit/update_image",
                JsonObject().apply {
                    addProperty("itemId", unitId)
                    addProperty("libId", 0)
                    addProperty("path", url)
                },
                ErrorOnlyResponseParser(Gson())
            )
        }
        rotated?.let {
            batch.addCall(
                "item/update_custom_property",
                JsonObject().apply {
                    addProperty("itemId", unitId)
                    addProperty("name", "img_rot")
                    // The boolean is stored as 1 or 0 under the img_rot property.
                    addProperty("value", if (it) 1 else 0)
                },
                ErrorOnlyResponseParser(Gson())
            )
        }
        val responses = unwrap(batchApi.executeBatch(urlHelper.baseUrl, batch, sid))
        // Each call's response is unwrapped on its own so that a failure inside the batch
        // surfaces; calls that were never added return null and are skipped by ?.let.
        responses.getResponseByService("item/update_name")?.let { unwrap(it) }
        responses.getResponseByService("unit/update_image")?.let { unwrap(it) }
        responses.getResponseByService("item/update_custom_property")?.let { unwrap(it) }
    }

    override fun getUnitTag(unitId: Long, sid: String): String {
        val spec =  JsonObject().apply {
                addProperty("filterType", "id")
                // toJsonTree turns the single id into a one-element JSON array, for example 42
                // becomes [42].
                add("filterValue", Gson().toJsonTree(arrayOf(unitId)))
            }
        return unwrap(itemApi.getHwTypes(urlHelper.baseUrl, spec.toString(), sid))
    }

    override fun getUnitsBySid(sid: String): List<UnitData> {
        // Same default spec as getGroups, differing only in item type and in which API method
        // receives it.
        val spec = buildDefaultItemsSpec(ObjectType.AVL_UNIT)
        val units = unwrap(itemApi.fetchItemBatch(urlHelper.baseUrl, spec.toString(), sid))
        return units.toUnitDataList()
    }

    override fun getGroups(sid: String): List<GroupData> {
        val spec = buildDefaultItemsSpec(ObjectType.AVL_UNIT_GROUP)
        val groups = unwrap(itemApi.loadItems(urlHelper.baseUrl, spec.toString(), sid))
        return groups.toGroupDataList()
    }

    @Throws(ApiErrorException::class)
    override fun getProfileTypes(sid: String): List<List<ProfileTypeLibraryItemData>> {
        val item = JsonObject().apply { addProperty("lang", "") }
        // An ApiErrorException with errorCode 2 becomes an empty result; any other error code is
        // rethrown to the caller.
        val params = try {
            unwrap(itemApi.fetchTypeLibrary(urlHelper.baseUrl, item.toString(), sid))
        } catch (e: ApiErrorException) {
            if (e.errorCode!=2) throw e
            emptyList()
        }
        // Each entry of the response is converted separately, which gives one list of library
        // items per entry.
        return params.map { it.toProfileTypeLibraryItemDataList() }
    }

    override fun getResources(sid: String): List<ResourceData> {
        // Searches resources with only the base property flag, over the range 0 to Int.MAX_VALUE.
        val spec =  buildItemsSpec(ObjectType.AVL_RESOURCE, 1, PropertyGroup.BASE.flag, 0, Int.MAX_VALUE)
        val resources = unwrap(itemApi.searchItems(urlHelper.baseUrl, spec.toString(), sid))
        return resources.toResourceDataList()
    }

    override fun updateUnitAccess(unitId: Long, monitoringUnits: List<Long>, sid: String) {
        // Both custom-property writes go in one batch: the unit list as JSON under m_monu and "0"
        // under m_mm. Only the batch-level result is unwrapped, so errors from the individual
        // calls are not read.
        val batch = BatchBuilder().apply {
            addMonitoringUnitsUpdate(this, unitId, monitoringUnits.toList(), false, Gson())
            addMonitoringModeUpdate(this, unitId, false, Gson())
        }
        unwrap(batchApi.executeBatch(urlHelper.baseUrl, batch, sid))
    }

    override fun setMonitoringMode(mode: MonitoringMode, unitId: Long, sid: String) {
        val item = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("name", "m_mm2")
            // Stores mode.mode under the m_mm2 custom property of the given item.
            addProperty("value", mode.mode)
        }
        unwrap(itemApi.updateCustomProperty(urlHelper.baseUrl, item.toString(), sid))
    }

    override fun setUserProperty(unitId: Long, param: String, sid: String) {
        val item = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("name", "znsvlist")
            // The parameter string is stored unchanged under znsvlist.
            addProperty("value", param)
        }
        unwrap(itemApi.updateCustomProperty(urlHelper.baseUrl, item.toString(), sid))
    }

    override fun getIntervals(unitIds: LongArray, sid: String): Map<Long, List<Triple<Int?, Int, String>>> {
        // The batch holds one get_video_settings call per unit, in array order.
        val batch = addVideoSettingsRequests(unitIds)
        return unwrap(batchApi.executeBatch(urlHelper.baseUrl, batch, sid))
            .responses
            ?.mapIndexedNotNull { index, response ->
                try {
                    (unwrap(response)!! as List<Triple<Int?, Int, String>>)
                        .let { unitIds[index] to it }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.toMap() ?: emptyMap()
    }

    /**
     * Each setting becomes one JSON object at the same position. For example, (0, 1, "A") and
     * (null, 0, "") produce [{"channel":0,"flags":1,"name":"A"},{}].
     */
    override fun saveIntervals(sid: String, unitId: Long, settings: List<Triple<Int?, Int, String>>) {
        val item = JsonArray()
        var forward = 0
        settings.forEachIndexed { i, triple ->
            val jsonObj = JsonObject()
            // A setting with a blank name is sent as an empty object, which keeps later settings
            // at their positions. This matches the placeholder Triple(0, 0, "") that
            // UnitSettingsParser produces.
            if (triple.third.isNotBlank()) {
                // A null channel is written as a JSON null, because JsonObject.addProperty stores
                // a null Number as JsonNull.
                jsonObj.addProperty("channel", triple.first)
                jsonObj.addProperty("flags", triple.second)
                jsonObj.addProperty("name", triple.third)
                if ((triple.second and 1) != 0) {
                    forward = setFlagBit(forward, i)
                }
            }
            item.add(jsonObj)
        }
        val toSend = JsonObject().apply {
            this.addProperty("itemId", unitId)
            this.add("settings", item)
        }
        unwrap(itemApi.updateVideoSettings(urlHelper.baseUrl, toSend.toString(), sid))
    }

    override fun removeUnit(unitId: Long, sid: String) {
        val item = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("name", "mon_units_update_m")
            // Writes an empty string to mon_units_update_m as a single call; addMonitoringReset
            // writes the same property inside a batch.
            addProperty("value", "")
        }
        unwrap(itemApi.updateCustomProperty(urlHelper.baseUrl, item.toString(), sid))
    }

    override fun updateUnitsAccess(unitsIdsList: List<Long>, unitId: Long, sid: String) {
        // The id list is stored as a JSON string; for example, [1, 2] becomes "[1,2]".
        val value = Gson().toJson(unitsIdsList)
        val item = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("name", "m_monu")
            addProperty("value", value)
        }
        unwrap(itemApi.updateCustomProperty(urlHelper.baseUrl, item.toString(), sid))
    }

    override fun saveGroupUnits(unitsIdsList: Map<Long, List<Long>>, unitId: Long, sid: String) {
        // Gson writes the Long map keys as JSON strings; for example, {5: [1, 2]} becomes
        // {"5":[1,2]}.
        val value = Gson().toJson(unitsIdsList)
        val item = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("name", "m_mongr")
            addProperty("value", value)
        }
        unwrap(itemApi.updateCustomProperty(urlHelper.baseUrl, item.toString(), sid))
    }

    override fun loadItemsBulk(
        unitIds: List<Long>?,
        monitoringUnits: List<Long>?,
        groups: List<Long>?,
        resources: List<Long>?,
        sid: String,
        not: Boolean
    ): Map<ObjectType, List<Any?>> {
        val gson = Gson()
        // The subscription batch runs first and on its own. Its calls are added only for non-empty
        // lists, and only the batch-level result is unwrapped.
        val subscriptionBatch = BatchBuilder().apply {
            monitoringUnits?.takeIf { it.isNotEmpty() }?.let {
                eventsApi.addEventsSubscription(this, it.toLongArray())
            }
            unitIds?.takeIf { it.isNotEmpty() }?.let {
                eventsApi.addUnitEvents(this, it.toLongArray(), !not)
            }
        }
        unwrap(batchApi.executeBatch(urlHelper.baseUrl, subscriptionBatch, sid))
        // Below 200 unit ids, including a null list, all four lists go into one update_data_flags
        // call. At 200 or more, the unit ids are split into chunks.
        val items = if (unitIds.orEmpty().size < 200) {
            val spec = BatchBuilder().apply {
                addDataFlagsUpdate(this, unitIds, monitoringUnits, groups, resources, gson)
            }
            val results = unwrap(batchApi.executeBatch(urlHelper.baseUrl, spec, sid))
                .getResponseByService("core/update_data_flags")
            unwrap(results!!)!! as MutableMap<ObjectType, List<Any?>>
        } else {
            val res = mutableMapOf<ObjectType, List<Any?>>()
            // For example, 450 ids become chunks of 200, 200 and 50, and each chunk is sent as its
            // own batch.
            val batches = unitIds.orEmpty().chunked(200)
            // Monitoring units, groups and resources are requested once, without unit ids, and
            // only when at least one of them is non-empty.
            if (!monitoringUnits.isNullOrEmpty() || !groups.isNullOrEmpty() || !resources.isNullOrEmpty()) {
                val spec = BatchBuilder().apply {
                    addDataFlagsUpdate(this, null, monitoringUnits, groups, resources, gson)
                }
                val results = unwrap(batchApi.executeBatch(urlHelper.baseUrl, spec, sid))
                    .getResponseByService("core/update_data_flags")
                (unwrap(results!!)!! as Map<ObjectType, List<Any?>>).forEach { res[it.key] = it.value }
            }
            // Units from that first call, if any, come first; units from each chunk are appended
            // in chunk order.
            val resUnit = res[ObjectType.AVL_UNIT].orEmpty().toMutableList()
            batches.forEach {
                val spec = BatchBuilder().apply {
                    addDataFlagsUpdate(this, it, null, null, null, gson)
                }
                val results = unwrap(batchApi.executeBatch(urlHelper.baseUrl, spec, sid))
                    .getResponseByService("core/update_data_flags")
                val newItems = unwrap(results!!)!! as Map<ObjectType, List<Any?>>
                // Only the unit list of each chunk response is kept; any other types in it are
                // ignored.
                val unifiedUnits = (newItems[ObjectType.AVL_UNIT] ?: emptyList<ObjectType>())
                resUnit.addAll(unifiedUnits)
            }
            res[ObjectType.AVL_UNIT] = resUnit
            res
        }
        return (items as Map<ObjectType, List<Item>>).groupItemsByCategory()
    }

    override fun getPositionHistory(
        sid: String,
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadLocations: Boolean,
        loadCount: Long
    ): List<PositionData> {
        val item = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            // flagsMask and flags both use ALL_MESSAGES, which selects messages matching every bit
            // of that filter value.
            addProperty("flagsMask", MessageFilter.ALL_MESSAGES.flag)
            addProperty("flags", MessageFilter.ALL_MESSAGES.flag)
            addProperty("loadLocations", loadLocations)
            addProperty("loadCount", loadCount)
        }
        val messages = unwrap(itemApi.loadMessages(urlHelper.baseUrl, item.toString(), sid))
        // Each message is converted to PositionData, and the !! throws if any message converts to
        // null.
        return messages.map { it.toPositionData()!! }
    }


    override fun loadItemsData(
        unitId: Long,
        unitIds: List<Long>?,
        monitoringUnits: List<Long>,
        sid: String,
        not: Boolean
    ): Map<ObjectType, List<Any?>> {
        // A null or empty unitIds list returns an empty map without sending any request.
        if (unitIds.isNullOrEmpty()) {
            return emptyMap()
        }
        // Builds the union of the current and new ids, with current ids first and duplicates
        // removed; for example, [1, 2] plus [2, 3] gives [1, 2, 3].
        val newList = monitoringUnits.toMutableSet().apply { addAll(unitIds) }.toList()
        // The batch order is: write the merged list, request data flags for the new units, add
        // unit events, then reset mon_units_update_m. Only the data-flags response is read.
        val batch = BatchBuilder().apply {
            addMonitoringUnitsUpdate(this, unitId, newList, false, Gson())
            addDataFlagsUpdate(this, unitIds, emptyList(), null, null, Gson())
            eventsApi.addUnitEvents(this, unitIds.toLongArray(), !not)
            addMonitoringReset(this, unitId, Gson())
        }
        val result = batchApi.executeBatch(urlHelper.baseUrl, batch, sid)
        val items = unwrap(result).getResponseByService("core/update_data_flags")
        val mapped = unwrap(items!!)!! as Map<ObjectType, List<Any?>>
        return (mapped as Map<ObjectType, List<Item>>).groupItemsByCategory()
    }

    /**
     * Has the same request shape and id assignment by position as loadItemsByGroup, but uses the
     * message-parameter flag group. An empty or null groups list sends an empty spec object.
     */
    override fun loadItemsByIds(groups: List<Long>?, not: Boolean, sid: String): Map<ObjectType, List<Any?>> {
        val param = JsonObject().apply {
            add("spec", JsonArray().apply {
                add(JsonObject().apply {
                    if (!groups.isNullOrEmpty()) {
                        addProperty("type", "col")
                        addProperty("max_items", -1)
                        add("data", JsonArray().apply { groups.forEach { add(it) } })
                        if (not) {
                            addProperty("mode", 1)
                            addProperty("flags", UnitFlagGroup.MESSAGE_PARAMS.flag)
                        } else {
                            addProperty("mode", 2)
                            addProperty("flags", UnitFlagGroup.MESSAGE_PARAMS.flag)
                        }
                    }
                })
            })
        }

        val mapped = unwrap(itemApi.updateDataFlags(urlHelper.baseUrl, param.toString(), sid))
        mapped[ObjectType.AVL_UNIT]?.forEachIndexed { index, item -> (item as Item).id = groups?.get(index) }
        return (mapped as Map<ObjectType, List<Item>>).groupItemsByCategory()
    }

    override fun getCount(unitId: Long, sid: String): Int {
        // Requests units over the range 0 to 1 with flags 0, and converts the count to Int.
        val spec =  buildItemsSpec(ObjectType.AVL_UNIT, 1, 0, 0, 1, null)
        return unwrap(itemApi.fetchCount(urlHelper.baseUrl, spec.toString(), sid)).toInt()
    }

    override fun getSensorsForUnit(
        unitId: Long,
        sid: String,
        sensorId: Long?
    ): List<SensorData> {
        val sensors = unwrap(
            itemApi.fetchSensors(
                unitId,
                urlHelper.baseUrl,
                buildItemsSpec(ObjectType.AVL_UNIT, 1, PropertyGroup.BASE.flag or ExtraFieldGroup.SENSORS.flag, 0, 0,sensorId).toString(),
                sid
            )
        )
        // A sensor without a unitId is attributed to unit 0.
        return sensors.map { sensor -> sensor.toSensorData(sensor.unitId ?: 0L) }
    }

    override fun loadStatesPage(lang: String, measure: Int, sid: String) : UnitStates {
        // lang and measure are passed through unchanged, and the response is mapped by the same
        // UnitStateMapper used in loadSessionAndStates.
        val item = JsonObject().apply {
            addProperty("lang", lang)
            addProperty("measure", measure)
            addProperty("detalization", 35)
        }
        return unwrap<UnitStatesResponse>(
            itemApi.checkUpdates(urlHelper.baseUrl, item.toString(), sid)
        ).let{ UnitStateMapper.map(it) }
    }

    /**
     * Wraps a property-based search on whvm with the "!null" value mask in the outer
     * flags/force/from/to object that the item-search calls take.
     */
    private fun buildWhvmSpec(
        itemsType: ObjectType,
        force: Int,
        flags: Long,
        from: Int,
        to: Int
    ): JsonObject {
        val spec = JsonObject().apply {
            addProperty("itemsType", itemsType.typeName)
            addProperty("sortType", "")
            addProperty("propName", "whvm")
            addProperty("propValueMask", "!null")
        }
        return JsonObject().apply {
            addProperty("flags", flags)
            addProperty("force", force)
            addProperty("from", from)
            addProperty("to", to)
            add("spec", spec)
        }
    }

    /**
     * Shared by getUnitsBySid and getGroups: force 1, range 0 to 0, and base, image and
     * custom-property flags matched by sys_name wildcard.
     */
    private fun buildDefaultItemsSpec(itemsType: ObjectType): JsonObject =
        buildItemsSpec(
            itemsType,
            1,
            PropertyGroup.BASE.flag or PropertyGroup.IMAGE.flag or PropertyGroup.CUSTOM_PROPERTIES.flag,
            0,
            0
        )

    /**
     * Searches resources by their notifications property with a wildcard mask, asking for the base
     * and notifications extra fields.
     */
    private fun buildNotificationsSpec(): JsonObject {
        val spec = JsonObject().apply {
            addProperty("itemsType", ObjectType.AVL_RESOURCE.typeName)
            addProperty("propType", "propitemname")
            addProperty("sortType", "notifications")
            addProperty("propName", "notifications")
            addProperty("propValueMask", "*")
        }
        return JsonObject().apply {
            addProperty("flags", ExtraFieldGroup.BASE.flag or ExtraFieldGroup.NOTIFICATIONS.flag)
            addProperty("force", 1)
            addProperty("from", 0)
            addProperty("to", 0)
            add("spec", spec)
        }
    }

    /**
     * With id null, items are matched by sys_name "*". With id = 42, propName becomes "sys_id" and
     * propValueMask becomes "42". Sorting is by sys_name in both cases.
     */
    private fun buildItemsSpec(
        itemsType: ObjectType,
        force: Int,
        flags: Long,
        from: Int,
        to: Int,
        id: Long? = null
    ): JsonObject {
        val spec = JsonObject().apply {
            addProperty("itemsType", itemsType.typeName)
            addProperty("sortType", "sys_name")
            addProperty("propName", if(id!=null) "sys_id" else "sys_name")
            addProperty("propValueMask", id?.toString() ?: "*")
        }
        return JsonObject().apply {
            addProperty("flags", flags)
            addProperty("force", force)
            addProperty("from", from)
            addProperty("to", to)
            add("spec", spec)
        }
    }

    /**
     * Adds one call per unit in array order, each with its own UnitSettingsParser; getIntervals
     * relies on this order to match responses to ids.
     */
    private fun addVideoSettingsRequests(units: LongArray) = BatchBuilder().apply {
        units.forEach {
            addCall(
                "/unit/get_video_settings",
                JsonObject().apply { addProperty("itemId", it) },
                UnitSettingsParser()
            )
        }
    }

    /**
     * With null or empty ids, the spec object stays empty. Otherwise it lists the ids with mode 1
     * and the sensor flags.
     */
    private fun addUnitDataFlags(
        batch: BatchBuilder,
        unitIds: List<Long>?,
        gson: Gson
    ): BatchBuilder {
        val unitSpec = JsonObject().apply {
            unitIds?.takeIf { it.isNotEmpty() }
                ?.let { ids ->
                    addProperty("type", "col")
                    addProperty("max_items", -1)
                    val data = JsonArray().apply { ids.forEach { add(it) } }
                    add("data", data)
                    addProperty("mode", 1)
                    addProperty("flags", RequestBuilder.sensorFlags)
                }
        }
        val params = JsonObject().apply {
            val array = JsonArray().apply { add(unitSpec) }
            add("spec", array)
        }
        // The service name must match the getResponseByService lookup in loadItemsForIds.
        batch.addCall("core/update_data_flags", params, itemsParser(gson))
        return batch
    }

    private fun addDataFlagsUpdate(
        batch: BatchBuilder,
        unitIds: List<Long>?,
        monitoringUnits: List<Long>?,
        groups: List<Long>?,
        resources: List<Long>?,
        gson: Gson
    ): BatchBuilder {
        // RequestBuilder produces the whole spec array from the four lists; this method only wraps
        // it as {"spec": ...} and attaches the items parser.
        val call = RequestBuilder.buildRequestBatch(
            unitIds,
            monitoringUnits,
            groups,
            resources
        )
        val params = JsonObject().apply {
            add("spec", call)
        }

        batch.addCall("core/update_data_flags", params, itemsParser(gson))
        return batch
    }

    /**
     * Adds a batch call that writes an empty string to mon_units_update_m on the monitoring item.
     */
    private fun addMonitoringReset(
        batch: BatchBuilder,
        monitoringId: Long,
        gson: Gson
    ): BatchBuilder =
        itemApi.addCustomProperty(
            batch,
            monitoringId,
            "mon_units_update_m",
            "",
            gson
        )

    private fun addMonitoringUnitsUpdate(
        batch: BatchBuilder,
        monitoringId: Long,
        units: List<Long>,
        mobile: Boolean,
        gson: Gson
    ): BatchBuilder {
        // Every caller in this class passes mobile = false, so the key used here is always m_monu.
        val key = if (mobile) {
            "monu"
        } else {
            "m_monu"
        }
        val value = gson.toJson(units)
        return itemApi.addCustomProperty(batch, monitoringId, key, value, gson)
    }

    private fun addMonitoringModeUpdate(
        batch: BatchBuilder,
        monitoringId: Long,
        mmode: Boolean,
        gson: Gson
    ): BatchBuilder {
        // The flag is stored as the string "1" or "0"; both callers in this class pass false.
        val value = if (mmode) {
            "1"
        } else {
            "0"
        }
        return itemApi.addCustomProperty(batch, monitoringId, "m_mm", value, gson)
    }

    /**
     * For example, setFlagBit(1, 2) gives 1 or 4 = 5.
     */
    private fun setFlagBit(flags: Int, flagPosition: Int): Int {
        val flag = 1 shl flagPosition  // Создаем маску для указанной позиции
        return flags or flag           // Устанавливаем бит
    }


    /**
     * Builds a new parser for each batch call, reading the base URL at that moment.
     */
    private fun itemsParser(gson: Gson) = ItemsByTypeParser(gson, urlHelper.baseUrl)


    /**
     * Parses unit settings and returns list of triples( channelIndex, flags, name)
     */
    private class UnitSettingsParser : ResponseParser<List<Triple<Int?, Int, String>>>() {

        // Error payloads are checked first and returned as an error result. Any other payload must
        // be a JSON object, or the !! or asJsonObject throws.
        override fun parseElement(json: JsonElement?): ApiResult<List<Triple<Int?, Int, String>>> {
            val errorResult = ErrorParser.parseError(json)
            errorResult?.let {
                return ApiResult(it)
            }
            val element = json!!.asJsonObject
            val names = mutableListOf<Triple<Int?, Int, String>>()
            // A response without settings gives an empty list rather than an error.
            if (element.has("settings")) {
                val settings = element.getAsJsonArray("settings")
                settings.forEach { jsonElement ->
                    val unitSettings = jsonElement.asJsonObject
                    // A missing channel becomes null. An entry lacking name or flags still adds
                    // Triple(0, 0, ""), so each list index matches the entry's position in
                    // settings.
                    if (unitSettings.has("name") && unitSettings.has("flags")) {
                        val params = Triple(
                            if (unitSettings.has("channel")) unitSettings.get("channel").asInt else null,
                            unitSettings.get("flags").asInt,
                            unitSettings.get("name").asString
                        )
                        names.add(params)
                    } else {
                        names.add(Triple(0,0,""))
                    }
                }
            }
            return ApiResult(names)
        }
    }

    companion object
}
