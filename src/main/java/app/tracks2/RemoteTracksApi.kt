/*
 * Implements TracksApi by building Gson JsonObject parameters and sending them to a remote render
 * service, either as single calls or as one batch. Every request goes to the base URL from
 * UrlHelper with the caller's session id, and every reply passes through the inherited unwrap
 * before it is returned or converted. loadTracks is the main path. It queues a layer removal, the
 * track layer creation and up to three optional event queries in one BatchBuilder, runs the batch
 * once, and splits the reply by request key into a TracksData. All layer calls use the single
 * layer name route_unit.
 */
package app.tracks2

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData
import com.jalberix.wialon.data.model.TracksInfo
import com.jalberix.wialon.remote.item.toPositionData
import com.jalberix.wialon.remote.model.toData
import com.jalberix.wialon.remote.parser.EventsParser
import com.jalberix.wialon.remote.parser.history.RegisteredEventsParser
import com.jalberix.wialon.remote.parser.history.TripEventsParser
import com.jalberix.wialon.remote.render.RenderService
import app.batch.BatchBuilder
import app.batch.BatchExecutor
import app.network.ResponseUnwrapper
import app.remote.EventsApi
import app.tracks3.TracksApi
import app.tracks3.TrackMessageData
import ui.UrlHelper
import java.util.Locale

class RemoteTracksApi(
    private val batchApi: BatchExecutor,
    private val eventsApi: EventsApi,
    private val renderApi: RenderService,
    private val urlHelper: UrlHelper
) : ResponseUnwrapper(), TracksApi {

    companion object {
        private const val CMD_TRACKS = "render/create_messages_layer"
        private const val CMD_SPEEDINGS = "/events/load"
        private const val CMD_REGISTERED_EVENTS = "messages/load_interval"

        /**
         * Each key names one batched call, and the same constant must be used when reading that
         * call's reply back with getResponseByName.
         */
        private const val KEY_TRACKS = "key_create_messages_layer"
        private const val RQ_KEY_LLS_AND_SPEEDINGS = "key_lls_and_speedings"
        private const val KEY_FIXED_SPEEDINGS = "key_fixed_speedings"
        private const val KEY_REGISTERED_EVENTS = "key_registered_events"

        private const val LAYER_NAME = "route_unit"
    }

    /**
     * Sends a single removeLayer call for the route_unit layer and reads nothing from the reply.
     */
    override fun renderRouteUnit(sid: String) {
        val removeParams = JsonObject()
        removeParams.addProperty("layerName", LAYER_NAME)
        renderApi.removeLayer(urlHelper.getBaseUrl(), removeParams.toString(), sid)
    }

    /**
     * Requests values for the message index range indexFrom..indexTo of the route_unit layer and
     * returns the unwrapped reply as is.
     */
    override fun loadSensorValues(unitId: Long, indexFrom: Long, indexTo: Long, sensorsIds: List<Long>, sid: String): List<Map<Long, String>> {
        val setSensorsParams = JsonObject()
        setSensorsParams.addProperty("source", LAYER_NAME)
        setSensorsParams.addProperty("indexFrom", indexFrom)
        setSensorsParams.addProperty("indexTo", indexTo)
        setSensorsParams.addProperty("unitId", unitId)
        setSensorsParams.addProperty("sensorId", 0)

        val response = renderApi.getSensors(urlHelper.getBaseUrl(), setSensorsParams.toString(), sid)
        return unwrap(response)
    }

    /**
     * Hit-tests the point (x, y) with tolerance diff in view viewId. The first non-null model is
     * converted, so an empty reply, or one holding only nulls, gives null.
     */
    override fun findPosition(x: Double, y: Double, diff: Int, viewId: Int, sid: String): PositionData? {
        val findPositionResponse = renderApi.getHitTestPositions(urlHelper.getBaseUrl(), x, y, diff, viewId, sid)
        val positionModels = unwrap(findPositionResponse)
        return positionModels.filterNotNull().firstOrNull()?.toPositionData()
    }

    override fun loadTracks(
        unitId: Long,
        fromTime: Long?,
        toTime: Long?,
        measure: Int,
        sid: String,
        tripDetector: Int?,
        speedLimit: Double?,
        trackColor: String,
        sensorsValuesCalc: Boolean,
        routeUnitDetector: Boolean,
        llsDetector: Boolean,
        fuelConsumption: Boolean,
        speedingsDetector: Boolean,
        calculateInterval: Boolean
    ): TracksData {
        // Uses a fresh Gson and batch per call. The removal is queued ahead of the create call
        // below, which reuses the same layer name.
        val batch = BatchBuilder()
        renderApi.addRemoveLayer(batch, Gson(), LAYER_NAME)

        val tracksParams = JsonObject()
        // Some values here are fixed: tripDetector is always 0 and trackColor is the literal
        // "speed". The caller's trackColor argument goes into style instead. Gson stores a null
        // fromTime or toTime as JSON null.
        tracksParams.addProperty("layerName", LAYER_NAME) // layerName
        tracksParams.addProperty("tripDetector", 0)
        tracksParams.addProperty("itemId", unitId) // itemId
        tracksParams.addProperty("timeFrom", fromTime) // timeFrom
        tracksParams.addProperty("timeTo", toTime) // timeTo
        tracksParams.addProperty("trackColor", "speed") // trackColor
        tracksParams.addProperty("style", trackColor) // style
        tracksParams.addProperty("trackWidth", 3)
        tracksParams.addProperty("points", 1) // points
        tracksParams.addProperty("arrows", 1) // arrows
        tracksParams.addProperty("pointColor", "cc4db251")
        tracksParams.addProperty("annotations", 0) // annotations
        batch.addCallWithKey(CMD_TRACKS, KEY_TRACKS, tracksParams, TracksInfoParser())

        // Each optional request is added only when its flag allows. The lookups below use ?. and
        // as?, so a reply that is missing or of another type becomes a null field.
        if (sensorsValuesCalc) {
            addRegisteredEventsRequest(batch, unitId, fromTime, toTime)
        }

        // Arguments are passed by position. tripDetector == 1 fills the speedingsDetector slot and
        // routeUnitDetector fills the tripDetector slot, so routeUnitDetector adds a "trips"
        // detector and tripDetector == 1 adds "speedings".
        if (llsDetector || routeUnitDetector || fuelConsumption || tripDetector == 1) {
            addLlsAndSpeedingsRequest(batch, unitId, measure, fromTime, toTime, tripDetector == 1, llsDetector, fuelConsumption, routeUnitDetector, calculateInterval)
        }

        // Needs tripDetector to be exactly 0. A null tripDetector skips both this request and the
        // == 1 branch above, so tripDetector = null with speedLimit = 60.0 adds neither request.
        if (tripDetector == 0 && speedLimit != null) {
            addFixedSpeedingsRequest(batch, unitId, measure, fromTime, toTime, speedLimit, calculateInterval)
        }

        // One round trip covers all queued calls, and results are matched by key rather than by
        // position.
        val batchResponse = batchApi.executeBatch(urlHelper.getBaseUrl(), batch, sid)
        val response = unwrap(batchResponse)

        // Unlike the three optional results, this cast is non-nullable. A missing tracks entry, or
        // one that is not a TracksInfo, throws instead of returning.
        val tripsInfo = response.getResponseByName(KEY_TRACKS)?.let { unwrap(it) } as TracksInfo
        val speedings = response.getResponseByName(RQ_KEY_LLS_AND_SPEEDINGS)?.let { unwrap(it) } as? Map<*, *>
        val fixedSpeedings = response.getResponseByName(KEY_FIXED_SPEEDINGS)?.let { unwrap(it) } as? List<*>
        val registeredEvents = response.getResponseByName(KEY_REGISTERED_EVENTS)?.let { unwrap(it) } as? List<*>

        return TracksData(
            tripsInfo,
            speedings,
            fixedSpeedings,
            registeredEvents
        )
    }

    /**
     * Loads the route_unit messages between the two indices and converts them with toData using
     * the caller's measure. A null index is sent as JSON null.
     */
    override fun loadMessages(
        unitId: Long,
        measure: Int,
        indexFrom: Long?,
        indexTo: Long?,
        sid: String,
        onlyPositions: Boolean
    ): List<TrackMessageData> {
        val messagesParams = JsonObject()
        messagesParams.addProperty("layerName", LAYER_NAME)
        messagesParams.addProperty("indexFrom", indexFrom)
        messagesParams.addProperty("indexTo", indexTo)
        messagesParams.addProperty("unitId", unitId)
        if (onlyPositions) messagesParams.addProperty("calcSensors", "1")

        val messagesResponse = renderApi.getMessages(urlHelper.getBaseUrl(), messagesParams.toString(), sid)
        val models = unwrap(messagesResponse)
        return models.toData(measure)
    }

    /**
     * Casts the unwrapped reply to Number, so any other reply type throws ClassCastException.
     */
    override fun getLastMessageTime(unitId: Long, sid: String): Long {
        val lastMessageTimeResponse = renderApi.getHitTestIndex(urlHelper.getBaseUrl(), 0, unitId, LAYER_NAME, sid)
        return (unwrap(lastMessageTimeResponse) as Number).toLong()
    }

    /**
     * Queues messages/load_interval for the given time range. Its flags, mask and count are fixed
     * literals, and RegisteredEventsParser parses the reply.
     */
    private fun addRegisteredEventsRequest(batch: BatchBuilder, unitId: Long, fromTime: Long?, toTime: Long?): BatchBuilder {
        val eventsParams = JsonObject()
        eventsParams.addProperty("itemId", unitId) // itemId
        eventsParams.addProperty("timeFrom", fromTime) // timeFrom
        eventsParams.addProperty("timeTo", toTime) // timeTo
        eventsParams.addProperty("flags", 1536) // flags
        eventsParams.addProperty("flagsMask", 65280) // flagsMask
        eventsParams.addProperty("loadCount", 4294967295) // loadCount
        batch.addCallWithKey(CMD_REGISTERED_EVENTS, KEY_REGISTERED_EVENTS, eventsParams, RegisteredEventsParser())
        return batch
    }


    /**
     * Wraps buildLlsAndSpeedingsParams into one /events/load call parsed by EventsParser. The
     * fixed speedings call uses the same command but a different key and parser, so the two
     * replies stay apart.
     */
    private fun addLlsAndSpeedingsRequest(
        batch: BatchBuilder,
        unitId: Long,
        measure: Int,
        fromTime: Long?,
        toTime: Long?,
        speedingsDetector: Boolean,
        llsDetector: Boolean,
        fuelConsumption: Boolean,
        tripDetector: Boolean,
        isInterval: Boolean
    ): BatchBuilder {
        val params = buildLlsAndSpeedingsParams(unitId, measure, fromTime, toTime, speedingsDetector, llsDetector, fuelConsumption, tripDetector, isInterval)
        batch.addCallWithKey(CMD_SPEEDINGS, RQ_KEY_LLS_AND_SPEEDINGS, params, EventsParser())
        return batch
    }

    private fun addFixedSpeedingsRequest(batch: BatchBuilder, unitId: Long, measure: Int, fromTime: Long?, toTime: Long?, speedLimit: Double, isInterval: Boolean): BatchBuilder {
        val params = buildFixedSpeedingsParams(unitId, measure, fromTime, toTime, speedLimit, isInterval)
        batch.addCallWithKey(CMD_SPEEDINGS, KEY_FIXED_SPEEDINGS, params, TripEventsParser())
        return batch
    }

    /**
     * Holds the fields shared by both /events/load requests. The times must already be non-null
     * here. lang is the device locale's language code, for example "en".
     */
    private fun buildBaseParams(unitId: Long, fromTime: Long, toTime: Long, measure: Int, ivalType: Int): JsonObject {
        val params = JsonObject()
        params.addProperty("itemId", unitId) // itemId
        params.addProperty("ivalType", ivalType) // ivalType
        params.addProperty("timeFrom", fromTime) // timeFrom
        params.addProperty("timeTo", toTime) // timeTo
        params.addProperty("measure", measure) // measure
        params.addProperty("lang", Locale.getDefault().language) // lang

        return params
    }

    private fun buildLlsAndSpeedingsParams(
        unitId: Long,
        measure: Int,
        fromTime: Long?,
        toTime: Long?,
        speedingsDetector: Boolean,
        llsDetector: Boolean,
        fuelConsumption: Boolean,
        tripDetector: Boolean,
        isInterval: Boolean
    ): JsonObject {
        // The !! operators make this request throw NullPointerException when either time is null,
        // while the tracks call accepts nulls. isInterval picks ivalType 1; otherwise it is 6.
        val params = buildBaseParams(unitId, fromTime!!, toTime!!, measure, if (isInterval) 0x1 else 0x6)

        // Detectors are appended in the fixed order trips, lls, charge, speedings, each only when
        // its flag is set. With no flag set, the array is sent empty.
        val detectors = JsonArray()
        if (tripDetector) detectors.add(buildDetectorFilter("trips"))
        if (llsDetector) detectors.add(buildDetectorFilter("lls"))
        if (fuelConsumption) detectors.add(buildDetectorFilter("charge"))
        if (speedingsDetector) detectors.add(buildDetectorFilter("speedings"))
        // The selector repeats the base time range unchanged, with a fixed detalization.
        val selector = JsonObject()
        selector.addProperty("expr", "*")
        selector.addProperty("timeFrom", fromTime) // timeFrom
        selector.addProperty("timeTo", toTime) // timeTo
        selector.addProperty("detalization", 0x27) // detalization

        params.add("detectors", detectors)
        params.add("selector", selector)

        return params
    }

    private fun buildFixedSpeedingsParams(unitId: Long, measure: Int, fromTime: Long?, toTime: Long?, speedLimit: Double, isInterval: Boolean): JsonObject {
        val params = buildBaseParams(unitId, fromTime!!, toTime!!, measure, if (isInterval) 0x1 else 0x6)

        // Widens the selector window on both sides. For example, fromTime 2000000 and toTime
        // 2100000 with isInterval true give 1913600..2186400. With isInterval false the margin is
        // 1296000 seconds (15 days) instead of 86400 (one day).
        val intervalInSeconds = if (isInterval) 86400 else 1296000
        val detectors = JsonArray()
        detectors.add(buildDetectorFilter("trips"))
        val selector = JsonObject()
        // speedLimit is inserted with Double.toString, so 60.0 yields trips{s>60.0}.
        selector.addProperty("expr", "trips{s>${speedLimit}}")
        selector.addProperty("timeFrom", fromTime - intervalInSeconds) // timeFrom
        selector.addProperty("timeTo", toTime + intervalInSeconds) // timeTo
        selector.addProperty("detalization", 163) // detalization

        params.add("detectors", detectors)
        params.add("selector", selector)

        return params
    }

    /**
     * Every detector sends filter1 as 0; only the type varies.
     */
    private fun buildDetectorFilter(type: String): JsonObject {
        val detectorFilter = JsonObject()
        detectorFilter.addProperty("type", type) // type
        detectorFilter.addProperty("filter1", 0) // filter1
        return detectorFilter
    }
}
