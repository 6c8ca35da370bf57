/*
 * Builds the server calls of the unit events service: two direct form posts that load events or a
 * route, and batch helpers that only append an "events/update_units" call to a BatchBuilder for
 * the caller to send later. Every subscription method goes through addUpdateUnits, which differ
 * only in the mode and in the detector list each unit gets. A non-success HTTP status goes to
 * throwForResponse inside executeSafely before any body is read.
 */
package app.remote

import app.batch.BatchBuilder
import app.network.ApiClient
import app.network.ApiClient.QueryParams
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.ErrorParser
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.remote.events.parseEvents
import com.jalberix.wialon.remote.parser.parseJsonBody

/**
 * Posts "events/load" to "<endpoint>/wialon/ajax.html"; the batch methods add "events/update_units"
 * calls with mode "add" or "remove" and one entry per unit.
 */
class EventsApiImpl(
    private val client: ApiClient,
) : ApiRepository(), EventsApi {

    /**
     * Form fields svc, params and sid go to the shared ajax.html URL, and a non-success status
     * reaches throwForResponse before parseEvents sees the response.
     */
    override fun loadEvents(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Event>> = executeSafely {
        val url = "$endpoint/wialon/ajax.html"
        val params = QueryParams()
        params.addParam("svc", "events/load")
        params.addParam("params", paramsJson)
        params.addParam("sid", sid)
        val response = client.postForm(url, params)
        if (!response.isSuccessful) throwForResponse(response)
        parseEvents(response)
    }

    /**
     * Posts "events/get_route" (a name chosen here: the tree names no service for this call). The
     * answer is the encoded route as a JSON string, or an error object.
     */
    override fun getEvents(endpoint: String, paramsJson: String, sid: String): ApiResult<String> = executeSafely {
        val url = "$endpoint/wialon/ajax.html"
        val params = QueryParams()
        params.addParam("svc", "events/get_route")
        params.addParam("params", paramsJson)
        params.addParam("sid", sid)
        val response = client.postForm(url, params)
        if (!response.isSuccessful) throwForResponse(response)
        // An error object in the body becomes a failed ApiResult; otherwise the parsed element is
        // read as a JSON string holding the encoded route.
        val json = response.body?.parseJsonBody()
        val error = ErrorParser.parseError(json)
        if (error != null) ApiResult(error) else ApiResult(json!!.asString)
    }

    override fun addUnitEvents(builder: BatchBuilder, unitIds: LongArray, light: Boolean): BatchBuilder =
        addUpdateUnits(builder, "add", unitIds, if (light) LIGHT_DETECTORS else ALL_DETECTORS)

    /**
     * Makes the same call as addUnitEvents, so light still picks trips only.
     */
    override fun addUnitEventsFlags(builder: BatchBuilder, unitIds: LongArray, light: Boolean): BatchBuilder =
        addUnitEvents(builder, unitIds, light)

    /**
     * Takes no light flag: every unit is always subscribed to all five detectors.
     */
    override fun addEventsSubscription(builder: BatchBuilder, unitIds: LongArray): BatchBuilder =
        addUpdateUnits(builder, "add", unitIds, ALL_DETECTORS)

    /**
     * Removal sends each unit with an empty detectors array.
     */
    override fun removeUnitEvents(builder: BatchBuilder, unitIds: LongArray): BatchBuilder =
        addUpdateUnits(builder, "remove", unitIds, emptyList())

    /**
     * Example: ids [7, 9] with light give
     * {"mode":"add","units":[{"id":7,"detectors":[{"type":"trips","filter1":0}]},{"id":9,…}]}. An
     * empty unitIds array still appends the call, with an empty units array.
     */
    private fun addUpdateUnits(builder: BatchBuilder, mode: String, unitIds: LongArray, detectors: List<String>): BatchBuilder {
        val units = JsonArray()
        unitIds.forEach { id ->
            units.add(JsonObject().apply {
                addProperty("id", id)
                add("detectors", JsonArray().apply {
                    detectors.forEach { type ->
                        add(JsonObject().apply {
                            addProperty("type", type)
                            addProperty("filter1", 0)
                        })
                    }
                })
            })
        }
        val params = JsonObject().apply {
            addProperty("mode", mode)
            add("units", units)
        }
        // The parser only checks the reply for an error, and the builder that addCall returns is
        // passed back so that calls can be chained.
        return builder.addCall("events/update_units", params, ErrorOnlyResponseParser(Gson()))
    }

    companion object {
        // The detector names are the keys parseUnitState reads from a unit's "units_update" entry.
        private val ALL_DETECTORS = listOf("trips", "ignition", "lls", "battery_level", "sensors")
        private val LIGHT_DETECTORS = listOf("trips")
    }
}
