/*
 * Builds batched remote calls and turns their replies into unit, group, login and report-template
 * data for the caller. Each public method creates a BatchBuilder, adds calls through the private
 * BatchBuilder extensions, or through itemApi, eventsApi and geoFenceApi which write into the same
 * builder. It then sends them in one executeBatch request with the session id and unwraps the
 * whole reply and then each sub-reply. Sub-replies are found by service name, or by a batch key
 * where one batch holds two calls to the same service. The parser given with each call decides the
 * runtime type that the later unchecked casts expect.
 */
package app.update

import app.access2.ObjectType
import app.batch.BatchBuilder
import app.batch.BatchExecutor
import app.driver.TrailerResponseParser
import app.remote.EventsApi
import app.geofence4.GeoFenceApi
import app.network.ErrorOnlyResponseParser
import app.network.ResponseUnwrapper
import app.remote2.WialonRemoteApi
import app.report.ReportDataParser
import app.request.RequestBuilder
import ui.ApiErrorException
import ui.UrlHelper
import app.units.UnitsRemote
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.model.DataToUpdatePostLogin
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.item.UserDstResponse
import com.jalberix.wialon.remote.item.UserLocaleResponse
import com.jalberix.wialon.remote.item.toGroupDataList
import com.jalberix.wialon.remote.item.toUnitDataList
import com.jalberix.wialon.remote.parser.ItemsByTypeParser
import com.jalberix.wialon.remote.parser.MapProvidersParser
import com.jalberix.wialon.remote.parser.ResourceDataParser
import com.jalberix.wialon.remote.parser.UserNotificationParser
import com.jalberix.wialon.remote.parser.UserDstParser
import com.jalberix.wialon.remote.parser.UserLocaleParser
import java.util.Calendar
import java.util.Locale
import java.util.SortedMap

/**
 * The parent class ResponseUnwrapper supplies unwrap, which every method applies first to the
 * batch reply and then to each sub-reply it reads.
 */
class UpdateDataRepository(private val batchApi: BatchExecutor, private val urlHelper: UrlHelper, private val itemApi: WialonRemoteApi,
                           private val eventsApi: EventsApi, private val geoFenceApi : GeoFenceApi) : ResponseUnwrapper(), UnitsRemote{

    /**
     * Sends a unit search and a trailer lookup in one batch, then builds unit data with the
     * trailers attached. The trailer call receives ownerId as its unitId. Only AVL_UNIT entries
     * are accepted; any other type in the parsed map throws IllegalArgumentException.
     */
    override fun loadUnitsByOwner(ownerId: Long, searchId: Long?, sid: String): Map<ObjectType, List<Any>> {
        val gson = Gson()
        // The search spec from RequestBuilder is wrapped under the key "spec", the parameter shape
        // that core/update_data_flags is given throughout this class.
        val params = RequestBuilder.buildSearchRequest(ownerId, searchId).let { hashMapOf<String, JsonElement>("spec" to it) }
        val batchBuilder = BatchBuilder()
        batchBuilder.addCallWithParams("core/update_data_flags", params, ItemsByTypeParser(gson, urlHelper.url(), ownerId))
        batchBuilder.addUnitTrailersRequest(ownerId)
        val response = unwrap(batchApi.executeBatch(urlHelper.url(), batchBuilder, sid))
        val list = response.getResponseByService("core/update_data_flags")!!.let{ unwrap(it)!! as Map<ObjectType, List<Item>>}
        // Any failure while reading or casting the trailer reply, including a missing sub-reply
        // hitting the !!, gives an empty trailer list, so units still load without trailers.
        val trailers = try {
            unwrap(response.getResponseByService("resource/get_unit_trailers")!!)!! as List<Trailer>
        } catch (e:Exception){
            emptyList()
        }
        return list.mapValues { (type, items) ->
            when (type) {
                ObjectType.AVL_UNIT -> items.toUnitDataList(trailers)
                else -> throw IllegalArgumentException("Invalid ItemType = $type")
            }
        }
    }

    /**
     * Adds one custom-property call per map entry to a single batch and sends it. An empty map
     * sends a batch with no calls; the unwrapped result is discarded, so only errors surfaced by
     * unwrap reach the caller.
     */
    override fun postUpdates(itemId: Long, properties: Map<String, String>, sid: String) {
        val gson = Gson()
        val call = BatchBuilder()
        properties.forEach { (name, value) ->
            itemApi.addCustomProperty(call, itemId, name, value, gson)
        }
        unwrap(batchApi.executeBatch(urlHelper.url(), call, sid))
    }

    /**
     * Updates which units and groups the session tracks and stores the monitoring mode, plus the
     * unit list in some modes, in a single batch. It returns the parsed units and groups from the
     * data-flags reply. Group add and remove lists are passed as null, so only unit changes are
     * requested.
     */
    override fun fetchMonitoringUnits(itemId:Long, addUnits: List<Long>, removeUnits: List<Long>, monitoringUnits: List<Long>, monitoringMode: MonitoringMode,
                                      sid: String, silent: Boolean): Map<ObjectType, List<Any>> {
        val gson = Gson()
        val builder = BatchBuilder()
                .addUnitsAndGroupsFlags(addUnits, removeUnits, null, null, urlHelper.url(), gson)
        if (addUnits.isNotEmpty()) {
            // Event subscriptions are only added for non-empty lists; light is the inverse of
            // silent, so a silent call asks for full events.
            eventsApi.addUnitEvents(builder, addUnits.toLongArray(), light = !silent)
        }
        if (removeUnits.isNotEmpty()) {
            eventsApi.removeUnitEvents(builder, removeUnits.toLongArray())
        }

        builder.addMonitoringModeRequest(itemId, monitoringMode, gson)

        // The m_monu unit list is written only in MANUAL or ALL mode; other modes keep whatever
        // value the resource already holds.
        if(monitoringMode == MonitoringMode.MANUAL || monitoringMode == MonitoringMode.ALL){
            builder.addMonitoringUnitsRequest(itemId, monitoringUnits, gson)
        }
        // The outer unwrap checks the batch as a whole and the inner one the data-flags sub-reply.
        // A missing sub-reply fails on !!, and the cast relies on ItemsByTypeParser producing a
        // map of items by type.
        val data = unwrap(unwrap(batchApi.executeBatch(urlHelper.url(), builder, sid))
                .getResponseByService("core/update_data_flags")!!)!! as Map<ObjectType, List<Item>>

        val units = mutableMapOf<ObjectType, List<Any>>()
        data.forEach { (type, items) ->
            units[type] = when (type) {
                ObjectType.AVL_UNIT -> items.toUnitDataList()
                ObjectType.AVL_UNIT_GROUP -> items.toGroupDataList()
                else -> throw IllegalArgumentException("Invalid ItemType = $type")
            }
        }
        return units
    }

    /**
     * Works like fetchMonitoringUnits but also passes group add and remove lists. It removes unit
     * events before adding them, and stores the group map under m_m_mongr instead of a unit list.
     */
    override fun fetchUnitsForUpdate(
        itemId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>,
        removeGroups: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        monitoringMode: MonitoringMode,
        sid: String,
        silent: Boolean
    ): Map<ObjectType, List<Any>> {
        val gson = Gson()
        val builder = BatchBuilder()
            .addUnitsAndGroupsFlags(addUnits, removeUnits, addGroups, removeGroups, urlHelper.url(), gson)
        if (removeUnits.isNotEmpty()) {
            eventsApi.removeUnitEvents(builder, removeUnits.toLongArray())
        }
        if (addUnits.isNotEmpty()) {
            eventsApi.addUnitEvents(builder, addUnits.toLongArray(), light = !silent)
        }
        builder.addMonitoringModeRequest(itemId, monitoringMode, gson)

        // Every mode except WEB writes the group map, always using the non-registration property
        // name.
        if(monitoringMode != MonitoringMode.WEB) {
            builder.addMonitoringGroupsRequest(itemId, monitoringGroups, false, gson)
        }
        val data = unwrap(unwrap(batchApi.executeBatch(urlHelper.url(), builder, sid))
            .getResponseByService("core/update_data_flags")!!)!! as Map<ObjectType, List<Item>>

        val units = mutableMapOf<ObjectType, List<Any>>()
        data.forEach { (type, items) ->
            units[type] = when (type) {
                ObjectType.AVL_UNIT -> items.toUnitDataList()
                ObjectType.AVL_UNIT_GROUP -> items.toGroupDataList()
                else -> throw IllegalArgumentException("Invalid ItemType = $type")
            }
        }
        return units
    }

    /**
     * Sends the whole post-login setup as one batch and collects its replies into
     * DataToUpdatePostLogin. The batch sets the render locale and session property, fetches
     * locale, DST, user and resource data, builds the zones layer and, on a first login, fetches
     * map keys. Report templates and drivers are then flattened out of all resources.
     */
    override fun fetchDataForLogin(
        userId: Long,
        monitoringResourceId: Long,
        mapZones: HashMap<Long, List<Long>>,
        monitoringMode: Int,
        tzOffset: Int,
        density: Int,
        wasLoggedIn: Boolean,
        codePage: Int,
        sid: String
    ): DataToUpdatePostLogin {
        val gson = Gson()
        // The density handed to addSetLocaleRequest is one less than the argument. A density of 1
        // becomes 0 and is then left out of the request, while 3 is sent as 2.
        val builder = BatchBuilder()
                .addLocaleRequest(userId, gson)
                .addDstTimeRequest(userId, tzOffset, gson)
                .addSetLocaleRequest(tzOffset, density - 1, codePage, gson)
                .addSessionPropertyRequest(gson)
                .addUserFlagsRequest(userId)
        geoFenceApi.createZonesLayer(builder, mapZones, monitoringMode, gson)
        builder.addResourceFlagsRequest(monitoringResourceId)
        // Map provider keys are requested only when wasLoggedIn is false, and the reply is read
        // under the same condition below.
        if (!wasLoggedIn) {
            builder.addKeysRequest(gson)
        }
        val response = unwrap(batchApi.executeBatch(urlHelper.url(), builder, sid))

        val locale = response.getResponseByService("user/get_locale")!!.let { unwrap(it)!! as UserLocaleResponse }
        // Only ApiErrorException from the DST reply is turned into an empty list; any other
        // exception, such as a failed cast, propagates.
        val dstList = try {
            response.getResponseByService("user/get_dst_time")!!.let { unwrap(it)!! as List<UserDstResponse> }
        }catch (e:ApiErrorException){
            emptyList()
        }
        // Users and resources both come from core/update_data_flags calls in this batch, so they
        // are looked up by their batch keys rather than by service name.
        val users = response.getResponseByName("batch_key_users_data_flags")!!.let { unwrap(it)!! as List<UserNotificationModel> }
        val resources = response.getResponseByName("batch_key_resources_data_flags")!!.let { unwrap(it)!! as List<ResourceData> }
        val mapProviders = if (!wasLoggedIn) {
            try {
                // A missing or unexpectedly typed keys reply falls back to an empty list through
                // ?. and as?, and any thrown exception does the same.
                response.getResponseByService("user/get_keys")?.let { unwrap(it) } as? List<MapProviderData> ?: emptyList()
            }catch (e:Exception){
                emptyList<MapProviderData>()
            }
        }
        else emptyList()

        val templates = mutableListOf<ReportTemplateData>()
        for (resource in resources) {
            resource.reportTemplates?.let { it -> templates.addAll(it) }
        }
        // Resolving bindings costs a second batch request after the login batch has finished.
        val filteredTemplates = filterReportTemplates(templates, sid)

        val drivers = mutableListOf<DriverData>()
        for (resource in resources) {
            resource.drivers?.let { it -> drivers.addAll(it) }
        }

        return DataToUpdatePostLogin(
                locale.dateTimeFormate to locale.firstWeekDay,
                dstList.map { it.dstFrom to it.dstTo },
                users,
                resources,
                filteredTemplates,
                drivers,
                mapProviders
        )
    }

    /**
     * Attaches bindings to each template and returns the same list, now mutated, rather than a
     * smaller one. Template ids are grouped per resource in a sorted map, and details are fetched
     * in one batch. Each template's bindings come from the detail entry with the same id, or
     * become null if none matches.
     */
    override fun filterReportTemplates(templates: List<ReportTemplateData>, sid: String): List<ReportTemplateData> {
        val resourceIdToTemplateIds = sortedMapOf<Long, List<Long>>()
        val resourceIds = templates
                .distinctBy { it.resourceId }
                .map { it.resourceId }
                .distinct()

        resourceIds.forEach { resourceId ->
                    val currentList = templates
                            .filter { it.resourceId == resourceId }
                            .map { it.id }
                    resourceIdToTemplateIds[resourceId] = currentList
                }
        // Details come back as a list and are matched to resources by position, so key order must
        // match the order in which fetchReportTemplateDetails adds calls. Both iterate the same
        // sorted map. For example, templates (resource 5, id 1), (2, 3) and (5, 4) give {2:[3],
        // 5:[1, 4]}; details[0] goes to resource 2 and details[1] to resource 5.
        val details = fetchReportTemplateDetails(resourceIdToTemplateIds.toSortedMap(), sid)
        val resultMap = hashMapOf<Long, List<ReportTemplateDetailsData>>()
        resourceIdToTemplateIds.keys.forEachIndexed { index, resourceId ->
                    resultMap[resourceId] = details!![index] }

        templates.forEach { it.bindings = resultMap[it.resourceId]?.firstOrNull { templateDetails -> templateDetails.id == it.id }?.bindings }

        return templates
    }

    /**
     * Adds one report/get_report_data call per resource, listing that resource's template ids
     * under "col". It returns each sub-reply's parsed data in call order. The flags value is
     * passed as it stands.
     */
    private fun fetchReportTemplateDetails(resourceToTemplateMap: SortedMap<Long, List<Long>>, sid: String): List<List<ReportTemplateDetailsData>>? {
        val batchBuilder = BatchBuilder()

        for ((resourceId, ids) in resourceToTemplateMap) {
            val jsonArray = JsonArray()
            for (templateId in ids) {
                jsonArray.add(templateId)
            }
            val call = JsonObject().apply {
                addProperty("itemId", resourceId)
                add("col", jsonArray)
                addProperty("flags", 0x1)
            }
            batchBuilder.addCall("report/get_report_data", call, ReportDataParser(Gson()))
        }

        val response = batchApi.executeBatch(urlHelper.url(), batchBuilder, sid).let { unwrap(it) }

        // The unchecked cast relies on ReportDataParser producing a list of detail entries for
        // each sub-reply.
        return response.responses?.map { it.data } as List<List<ReportTemplateDetailsData>>
    }

    /**
     * Requests all items of data type avl_resource with RequestBuilder.reportFlags under its own
     * batch key. The resourceId goes only to ResourceDataParser, not into the request.
     */
    private fun BatchBuilder.addResourceFlagsRequest(resourceId: Long) = this.apply {
        val data = JsonObject().apply {
            addProperty("type", "type")
            addProperty("max_items", -1)
            addProperty("data", "avl_resource")
            addProperty("mode", 1)
            addProperty("flags", RequestBuilder.reportFlags)
        }
        val spec = JsonArray().apply { add(data) }

        val batchParams = JsonObject().apply {
            add("spec", spec)
        }

        this.addCallWithKey("core/update_data_flags", "batch_key_resources_data_flags",
                            batchParams, ResourceDataParser(Gson(), resourceId))
    }

    /**
     * Asks for DST periods between day 1 and day 365 of the current year, given as Unix seconds.
     * Both ends keep the current time of day, so a call made at 10:30 spans from 1 January 10:30
     * to day 365 at 10:30. The tzOffset parameter is not used in the request.
     */
    private fun BatchBuilder.addDstTimeRequest(userId:Long, tzOffset: Int, gson:Gson):BatchBuilder{
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_YEAR,1)
        val dateStart = calendar.time.time/1000
        calendar.set(Calendar.DAY_OF_YEAR,365)
        val dateEnd = calendar.time.time/1000
        val params = hashMapOf<String, JsonElement>(
                        "userId" to JsonPrimitive(userId),
                        "timeFrom" to JsonPrimitive(dateStart),
                        "timeTo" to JsonPrimitive(dateEnd)

        )
        this.addCallWithParams("user/get_dst_time", params, UserDstParser(gson))
        return this
    }

    private fun BatchBuilder.addLocaleRequest(userId: Long, gson: Gson): BatchBuilder {
        this.addCallWithParams("user/get_locale", hashMapOf<String, JsonElement>("userId" to JsonPrimitive(userId)), UserLocaleParser(gson))
        return this
    }

    /**
     * The call takes no parameters; an empty map is still passed so the call has a params object.
     */
    private fun BatchBuilder.addKeysRequest(gson: Gson): BatchBuilder {
        this.addCallWithParams("user/get_keys", hashMapOf<String, JsonElement>(), MapProvidersParser(gson))
        return this
    }

    /**
     * Combines add and remove lists for units and, when non-null, for groups into one spec.
     * fetchMonitoringUnits and fetchUnitsForUpdate read the reply through its service name.
     */
    private fun BatchBuilder.addUnitsAndGroupsFlags(addUnits:List<Long>, removeUnits:List<Long>, addGroups:List<Long>?, removeGroups:List<Long>?,
                                                    baseUrl:String, gson: Gson): BatchBuilder {
        addCallWithKey("core/update_data_flags", "batch_key_units_data_flags",
                JsonObject().apply { add("spec", RequestBuilder.buildRequestBatch(addUnits, removeUnits, addGroups, removeGroups)) },
                ItemsByTypeParser(gson, baseUrl))
        return this
    }

    private fun BatchBuilder.addUnitTrailersRequest(unitId: Long): BatchBuilder {
        val params = HashMap<String, JsonElement>()
        params["unitId"] = JsonPrimitive(unitId)
        addCallWithParams("resource/get_unit_trailers", params, TrailerResponseParser(Gson()))
        return this
    }
    
    /**
     * The language comes from the device's default Locale. flags and density are sent only when
     * non-zero, so passing 0 leaves them unset on the server.
     */
    private fun BatchBuilder.addSetLocaleRequest(timeZoneOffset: Int, density: Int, codePage: Int, gson: Gson): BatchBuilder {
        val language = Locale.getDefault().language
        val params = HashMap<String, JsonElement>()
        params["tzOffset"] = JsonPrimitive(timeZoneOffset)
        if (codePage != 0) {
            params["flags"] = JsonPrimitive(codePage)
        }
        params["language"] = JsonPrimitive(language)
        if (density != 0) {
            params["density"] = JsonPrimitive(density)
        }
        addCallWithParams("render/set_locale", params, ErrorOnlyResponseParser(gson))
        return this
    }

    /**
     * Sets the session property skip_nonactive_items to "1" as a string value; the parser only
     * reports errors.
     */
    private fun BatchBuilder.addSessionPropertyRequest(gson: Gson): BatchBuilder {
        val params = HashMap<String, JsonElement>()
        params["prop_name"] = JsonPrimitive("skip_nonactive_items")
        params["prop_value"] = JsonPrimitive("1")
        addCallWithParams("core/set_session_property", params, ErrorOnlyResponseParser(gson))
        return this
    }

    /**
     * Requests the single user given by id in a "col" spec with RequestBuilder.appFlags, under its
     * own batch key, so it can be told apart from the resource request in the login batch.
     */
    private fun BatchBuilder.addUserFlagsRequest(userId: Long): BatchBuilder {
        val data = JsonObject().apply {
            addProperty("type", "col")
            addProperty("max_items", -1)
            add("data", JsonArray().apply { add(userId) })
            addProperty("mode", 0)
            addProperty("flags", RequestBuilder.appFlags)
        }

        val spec = JsonArray().apply { add(data) }
        val call = JsonObject().apply { add("spec", spec) }
        addCallWithKey("core/update_data_flags", "batch_key_users_data_flags", call, UserNotificationParser(Gson()))
        return this
    }

    /**
     * The group map is serialized to JSON as the property value, for example {12:[3,4]} becomes
     * {"12":[3,4]}. The property name depends on isRegistration.
     */
    private fun BatchBuilder.addMonitoringGroupsRequest(resourceId: Long, monitoringGroups: Map<Long, List<Long>>, isRegistration:Boolean, gson: Gson): BatchBuilder {
        val propName = if(isRegistration) "mongr" else "m_mongr"
        val propValue = gson.toJson(monitoringGroups)
        return itemApi.addCustomProperty(this, resourceId, propName, propValue, gson)
    }

    /**
     * Stores the mode's numeric mode value as a decimal string in the custom property m_mm2 on the
     * given resource.
     */
    private fun BatchBuilder.addMonitoringModeRequest(resourceId: Long, monitoringMode: MonitoringMode, gson: Gson): BatchBuilder {
        val propName = "m_mm2"
        val propValue = monitoringMode.mode.toString()
        return itemApi.addCustomProperty(this, resourceId, propName, propValue, gson)
    }

    /**
     * The unit id list is written as a JSON array, for example [1,2], into the custom property
     * m_monu.
     */
    private fun BatchBuilder.addMonitoringUnitsRequest(resourceId: Long, monitoringUnits: List<Long>, gson: Gson): BatchBuilder {
        val propName = "m_monu"
        val propValue = gson.toJson(monitoringUnits)
        return itemApi.addCustomProperty(this, resourceId, propName, propValue, gson)
    }

    companion object
}
