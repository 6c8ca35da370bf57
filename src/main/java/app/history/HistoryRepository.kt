/*
 * Builds event-loading queries for one unit as JSON parameter objects, then either sends several
 * of them in one batch or sends a single one directly. fetchHistory adds a keyed call to a
 * BatchBuilder for each enabled data kind. It then executes the batch with the session id and
 * reads each parsed result back by the same key into a HistoryData. fetchEvents and
 * fetchUnitEvents instead build one trips query, widen its window and send it through EventsApi.
 * Every query starts from buildBaseParams and then gets a detectors array and a selector object.
 */
package app.history

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.remote.parser.history.CombinedHistoryParser
import com.jalberix.wialon.remote.parser.history.HistoryEventsParser
import com.jalberix.wialon.remote.parser.history.RegisteredEventsParser
import com.jalberix.wialon.remote.parser.history.SummaryEventsParser
import com.jalberix.wialon.remote.parser.history.SummaryLlsParser
import com.jalberix.wialon.remote.parser.history.TripEventsParser
import app.history2.HistoryApi
import app.history2.SpeedConverter
import app.network.ResponseUnwrapper
import app.batch.BatchBuilder
import app.batch.BatchExecutor
import app.batch.BatchResponseSet
import app.remote.EventsApi
import ui.UrlHelper
import kotlin.math.roundToInt
import java.util.Locale

/**
 * Holds no mutable state of its own; each fetch builds a fresh batch or query, so calls do not
 * depend on one another.
 */
internal class HistoryRepository(
    private val batchApi: BatchExecutor,
    private val eventsApi: EventsApi,
    private val urlHelper: UrlHelper
) : ResponseUnwrapper(),
    HistoryApi {
    /**
     * Times are plain Long values in the same unit as DAY_SECONDS (86400 per day). regFrom, regTo,
     * evFrom, evTo and sid must be non-null, and sensitivity too when histState is 0, or a !!
     * check throws NullPointerException before any request is sent.
     */
    override fun fetchHistory(
        itemId: Long,
        regFrom: Long?,
        evFrom: Long?,
        evTo: Long?,
        regTo: Long?,
        measure: Int,
        tripsQuery: String?,
        histState: Int,
        sensitivity: Double?,
        lls: List<SensorData>?,
        ev: List<SensorData>?,
        sensorName: String?,
        sid: String?,
        withSpeedings: Boolean,
        nightMode: Boolean,
        ivalType: Int
    ): HistoryData {
        // One builder collects every call; nothing goes over the network until executeBatch runs
        // on the line that unwraps the batch.
        val batch = BatchBuilder()

        // For example, regFrom 1000000 and regTo 1500000 give a registered-events window of
        // 1108000 to 1392000. A null bound stays null and is written as a JSON null.
        if (withSpeedings) {
            // Registered events are requested for the interval narrowed by 30 hours on each side
            addRegisteredEventsRequest(batch, itemId, if (regFrom != null) regFrom + 30*3600 else null, if(regTo != null) regTo - 30*3600 else null)
        }

        // Always added. After the !! on regFrom, regTo, evFrom and evTo here, Kotlin smart-casts
        // them to non-null for the later calls. histState 1 switches on the speedings detector
        // inside this combined request.
        addLlsSpeedingsIgnitionsRequest(
            batch,
            itemId,
            measure,
            regFrom!!,
            regTo!!,
            histState == 1,
            nightMode,
            evFrom!!,
            evTo!!
        )

        // Only histState 0 adds the separate fixed-speedings call; a histState other than 0 or 1
        // gets neither kind of speeding request.
        if (histState == 0) addFixedSpeedingsRequest(
            batch,
            itemId,
            measure,
            regFrom,
            regTo,
            sensitivity!!,
            ivalType
        )

        // A null or empty sensor list adds no fuel call. Only the sensor ids are passed on, while
        // sensorName becomes the selector expression.
        if (!lls.isNullOrEmpty()) {
            addFuelRequest(
                batch,
                itemId,
                sensorName,
                lls.map { it.sensorId },
                measure,
                regFrom,
                regTo
            )
        }

        // Mirrors the fuel branch for ev sensors, sharing the same sensorName as the selector
        // expression.
        if (!ev.isNullOrEmpty()) {
            addChargeRequest(
                batch,
                itemId,
                sensorName,
                ev.map { it.sensorId },
                measure,
                regFrom,
                regTo
            )
        }

        // The trips window starts one day before evFrom and ends at regTo; for example, evFrom
        // 1000000 gives a start of 913600. Null sensor lists here add no lls or ev detectors.
        if (tripsQuery != null) {
            addTripsLlsEvRequest(
                batch, itemId, tripsQuery, measure, evFrom!! - DAY_SECONDS, regTo, lls?.map {it.sensorId}, ev?.map {it.sensorId}
            )
        }

        // unwrap is applied twice: once here to the whole batch reply, which is cast to
        // BatchResponseSet, and once per keyed response inside safeCast.
        val batchData = unwrap(batchApi.executeBatch(urlHelper.getUrl(), batch, sid!!)) as BatchResponseSet

        // as? only checks that the value is a List, since element types are erased, so T is
        // unchecked. A null response or a non-list value gives null instead of an exception.
        fun <T> safeCast(key: String): List<T>? {
            return (batchData.getResponseByName(key)?.let { unwrap(it) } as? List<T>)
        }

        // Argument order here must match HistoryData's constructor; every key is read whether or
        // not its request was added to the batch.
        return HistoryData(
            safeCast(KEY_LLS_SPEEDINGS_IGNITIONS),
            safeCast(KEY_FIXED_SPEEDINGS),
            safeCast(KEY_LLS_BY_INTERVAL),
            safeCast(KEY_EV_BY_INTERVAL),
            safeCast(KEY_TRIPS_LLS_EV),
            safeCast(KEY_REGISTERED_EVENTS)
        )
    }

    /**
     * Both windows are widened by one day on each side. For example, from 1000000 and to 1100000
     * give 913600 to 1186400 for both the main range and the trips selector, using interval type
     * 1.
     */
    override fun fetchEvents(itemId: Long, from: Long, to: Long, measure: Int, sid: String?): List<Event> {
        val query = buildTripsQuery(
            itemId,
            1,
            from - DAY_SECONDS,
            to + DAY_SECONDS,
            measure,
            from - DAY_SECONDS,
            to + DAY_SECONDS,
            47
        ).toString()

        val response = eventsApi.loadEvents(
            urlHelper.getUrl(),
            query,
            sid!!
        )

        // toMutableList returns a new list, so callers get a copy separate from the parsed
        // response.
        return (unwrap(response) as List<Event>).toMutableList()
    }

    /**
     * Differs from fetchEvents in using interval type 6 and a trips selector widened by 15 days on
     * each side. For example, from 1000000 gives a selector start of -296000, while the main range
     * still starts at 913600.
     */
    override fun fetchUnitEvents(itemId: Long, from: Long, to: Long, measure: Int, sid: String?): List<Event> {
        val query = buildTripsQuery(
            itemId,
            6,
            from - DAY_SECONDS,
            to + DAY_SECONDS,
            measure,
            from - DAY_SECONDS * 15,
            to + DAY_SECONDS * 15,
            47
        ).toString()

        val response = eventsApi.loadEvents(
            urlHelper.getUrl(),
            query,
            sid!!
        )

        return (unwrap(response) as List<Event>).toMutableList()
    }

    /**
     * query, from and to are asserted non-null here. The returned builder is the same instance
     * that was passed in, so callers may ignore it.
     */
    private fun addTripsLlsEvRequest(
        batch: BatchBuilder,
        itemId: Long,
        query: String?,
        ivalType: Int,
        from: Long?,
        to: Long?,
        lls: List<Long>?,
        ev: List<Long>?
    ): BatchBuilder {
        // CombinedHistoryParser turns this reply into the list read back under KEY_TRIPS_LLS_EV.
        batch.addCallWithKey(
            "/events/load",
            KEY_TRIPS_LLS_EV,
            buildTripsLlsEvQuery(query!!, itemId, ivalType, from!!, to!!, lls, ev),
            CombinedHistoryParser()
        )

        return batch
    }

    /**
     * from and to are forwarded nullable and are asserted non-null only inside
     * buildSpeedingsQuery.
     */
    private fun addFixedSpeedingsRequest(
        batch: BatchBuilder,
        itemId: Long,
        measure: Int,
        from: Long?,
        to: Long?,
        speedingSensitivity: Double,
        ivalType: Int
    ): BatchBuilder {
        batch.addCallWithKey(
            "/events/load",
            KEY_FIXED_SPEEDINGS,
            buildSpeedingsQuery(itemId, measure, from, to, speedingSensitivity, ivalType),
            TripEventsParser()
        )

        return batch
    }

    /**
     * Builds a charge-summary call; the ev sensor list only sets how many ev detectors are sent.
     */
    private fun addChargeRequest(
        batch: BatchBuilder,
        itemId: Long,
        sensorName: String?,
        evs: List<Long>,
        measure: Int,
        from: Long?,
        to: Long?
    ): BatchBuilder {
        batch.addCallWithKey(
            "/events/load",
            KEY_EV_BY_INTERVAL,
            buildChargeQuery(sensorName, evs, itemId, measure, from!!, to!!),
            SummaryEventsParser()
        )

        return batch
    }

    /**
     * Same shape as addChargeRequest, but with lls detectors and SummaryLlsParser under
     * KEY_LLS_BY_INTERVAL.
     */
    private fun addFuelRequest(
        batch: BatchBuilder,
        itemId: Long,
        sensorName: String?,
        lls: List<Long>,
        measure: Int,
        from: Long?,
        to: Long?
    ): BatchBuilder {
        batch.addCallWithKey(
            "/events/load",
            KEY_LLS_BY_INTERVAL,
            buildFuelQuery(sensorName, lls, itemId, measure, from!!, to!!),
            SummaryLlsParser()
        )

        return batch
    }

    /**
     * All times are already non-null here; the query builder chooses between the regular and the
     * night-mode selector window.
     */
    private fun addLlsSpeedingsIgnitionsRequest(
        batch: BatchBuilder,
        itemId: Long,
        measure: Int,
        regFrom: Long,
        regTo: Long,
        withSpeedings: Boolean,
        nightMode: Boolean,
        evFrom: Long,
        evTo: Long
    ): BatchBuilder {
        val query = buildLlsSpeedingsIgnitionsQuery(
            itemId,
            measure,
            regFrom,
            regTo,
            withSpeedings,
            nightMode,
            evFrom,
            evTo
        )

        batch.addCallWithKey(
            "/events/load",
            KEY_LLS_SPEEDINGS_IGNITIONS,
            query,
            HistoryEventsParser()
        )

        return batch
    }

    /**
     * Unlike the other calls, this one goes to messages/load_interval with flat parameters and no
     * detectors or selector.
     */
    private fun addRegisteredEventsRequest(
        batch: BatchBuilder, itemId: Long, from: Long?, to: Long?
    ): BatchBuilder {
        // Null time bounds become JSON nulls through addProperty.
        val params = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("timeFrom", from)
            addProperty("timeTo", to)
            addProperty("flags", 1536)
            addProperty("flagsMask", 65280)
            addProperty("loadCount", 4294967295L)
        }

        batch.addCallWithKey(
            "messages/load_interval",
            KEY_REGISTERED_EVENTS,
            params,
            RegisteredEventsParser()
        )

        return batch
    }


    /**
     * The main range uses the default interval type 1; the ivalType argument only feeds the speed
     * conversion.
     */
    private fun buildSpeedingsQuery(
        itemId: Long,
        measure: Int,
        from: Long?,
        to: Long?,
        speedingSensitivity: Double,
        ivalType: Int
    ): JsonObject {

        // Sensitivity is rounded first, then SpeedConverter using measure and
        // ivalType. The result is written straight into the selector expression text.
        val q_sens = SpeedConverter.convertSpeed(
            speedingSensitivity.roundToInt(), measure, ivalType
        )
        // A single trips detector is sent; the speed threshold goes into the selector expression
        // rather than into the detector.
        val speedingsDetector = JsonObject().apply {
            addProperty("type", "trips")
            addProperty("filter1", 0)
        }
        return buildBaseParams(itemId, from!!, to!!, measure).apply {
            add("detectors", JsonArray().apply {
                add(speedingsDetector)
            })
            add("selector", JsonObject().apply {
                // For example, a sensitivity of 59.6 rounds to 60 before conversion, and the
                // converted value appears as the number after s> in the expression. roundToInt
                // throws on NaN.
                addProperty("expr", "trips{s>$q_sens}")
                addProperty("timeFrom", from)
                addProperty("timeTo", to)
                addProperty("detalization", 139)
            })
        }
    }

    /**
     * ivalType defaults to 1 when callers omit it. Every builder in this class starts from this
     * object and then adds its detectors and selector.
     */
    private fun buildBaseParams(
        itemId: Long, from: Long, to: Long, measure: Int, ivalType: Int = 1
    ): JsonObject = JsonObject().apply {
        addProperty("itemId", itemId)
        addProperty("ivalType", ivalType)
        addProperty("timeFrom", from)
        addProperty("timeTo", to)
        addProperty("measure", measure)
        // The language comes from the device's default locale at call time, so the same query can
        // differ between devices.
        addProperty("lang", Locale.getDefault().language)
    }

    /**
     * The detectors parameter is a number written as the selector detalization, not the detectors
     * array. The detectors array always holds one trips detector.
     */
    private fun buildTripsQuery(
        itemId: Long,
        ivalType: Int,
        from: Long,
        to: Long,
        measure: Int,
        fromTrips: Long,
        toTrips: Long,
        detectors: Long
    ): JsonObject = buildBaseParams(itemId, from, to, measure, ivalType).apply {
        val detector = JsonObject().apply {
            addProperty("type", "trips")
            addProperty("filter1", 0)
        }
        add("detectors", JsonArray().apply { add(detector) })
        add("selector", JsonObject().apply {
            addProperty("type", "trips")
            addProperty("timeFrom", fromTrips)
            addProperty("timeTo", toTrips)
            addProperty("detalization", detectors)
        })
    }

    private fun buildFuelQuery(
        query: String?,
        lls: List<Long>?,
        itemId: Long,
        measure: Int,
        from: Long,
        to: Long
    ): JsonObject {
        // One lls detector per sensor, all identical. The ids themselves are not written, so three
        // sensors give three equal entries, and a null or empty list gives an empty array.
        val fuelDetectors = lls?.map { _ ->
            JsonObject().apply {
                addProperty("type", "lls")
                addProperty("filter1", 0)
            }
        } ?: emptyList()

        return buildBaseParams(itemId, from, to, measure).apply {
            add("detectors", JsonArray().apply {
                fuelDetectors.forEach { add(it) }
            })
            add("selector", JsonObject().apply {
                // query here is the sensorName from fetchHistory; a null value is written as JSON
                // null.
                addProperty("expr", query)
                addProperty("timeFrom", from)
                addProperty("timeTo", to)
                addProperty("detalization", 193)
            })
        }
    }

    private fun buildChargeQuery(
        query: String?,
        ev: List<Long>?,
        itemId: Long,
        measure: Int,
        from: Long,
        to: Long
    ): JsonObject {
        // Same pattern as the fuel query, but with ev detectors.
        val chargeDetectors = ev?.map { _ ->
            JsonObject().apply {
                addProperty("type", "ev")
                addProperty("filter1", 0)
            }
        } ?: emptyList()

        return buildBaseParams(itemId, from, to, measure).apply {
            add("detectors", JsonArray().apply {
                chargeDetectors.forEach { add(it) }
            })
            add("selector", JsonObject().apply {
                addProperty("expr", query)
                addProperty("timeFrom", from)
                addProperty("timeTo", to)
                addProperty("detalization", 193)
            })
        }
    }

    /**
     * Detectors are written in the fixed order lls, charge, optional speedings, ignition.
     */
    private fun buildLlsSpeedingsIgnitionsQuery(
        itemId: Long,
        measure: Int,
        from: Long,
        to: Long,
        withSpeedings: Boolean,
        nightMode: Boolean,
        evFrom: Long,
        evTo: Long
    ): JsonObject {
        // Night mode uses interval type 1 and the given from and to; otherwise the type is 6.
        val ivalType = if (nightMode) 1 else 6

        val llsDetector = JsonObject().apply {
            addProperty("type", "lls")
            addProperty("filter1", 0)
        }

        val chargeDetector = JsonObject().apply {
            addProperty("type", "charge")
            addProperty("filter1", 0)
        }

        val detectors = JsonArray().apply {
            add(llsDetector)
            add(chargeDetector)

            if (withSpeedings) {
                add(JsonObject().apply {
                    addProperty("type", "speedings")
                    addProperty("filter1", 0)
                })
            }

            add(JsonObject().apply {
                addProperty("type", "ignition")
                addProperty("filter1", 0)
            })
        }

        return buildBaseParams(itemId, from, to, measure, ivalType).apply {
            add("detectors", detectors)
            add("selector", JsonObject().apply {
                addProperty("type", "*")
                // Outside night mode, the selector spans NIGHT_HOURS on each side of the ev range;
                // for example, evFrom 2000000 gives a start of 704000.
                addProperty("timeFrom", if (nightMode) from else evFrom - NIGHT_HOURS)
                addProperty("timeTo", if (nightMode) to else evTo + NIGHT_HOURS)
                addProperty("detalization", 239)
            })
        }
    }

    /**
     * Sends one trips detector, then one lls detector per sensor, then one ev detector per sensor,
     * so two lls sensors and one ev sensor give four entries.
     */
    private fun buildTripsLlsEvQuery(
        query: String,
        itemId: Long,
        measure: Int,
        from: Long,
        to: Long,
        lls: List<Long>?,
        ev: List<Long>?
    ): JsonObject {
        // The detectors are collected in a list first, so the order trips, lls, ev is fixed before
        // they are copied into the JsonArray.
        val detectors = mutableListOf<JsonObject>()

        detectors.add(JsonObject().apply {
            addProperty("type", "trips")
            addProperty("filter1", 0)
        })

        (lls ?: emptyList()).forEach { _ ->
            detectors.add(JsonObject().apply {
                addProperty("type", "lls")
                addProperty("filter1", 0)
            })
        }

        (ev ?: emptyList()).forEach { _ ->
            detectors.add(JsonObject().apply {
                addProperty("type", "ev")
                addProperty("filter1", 0)
            })
        }

        return buildBaseParams(itemId, from, to, measure).apply {
            add("detectors", JsonArray().apply {
                detectors.forEach { add(it) }
            })
            add("selector", JsonObject().apply {
                addProperty("expr", query)
                addProperty("timeFrom", from)
                addProperty("timeTo", to)
                addProperty("detalization", 239)
            })
        }
    }

    /**
     * Each key is used both when a call is added to the batch and when its result is read, so both
     * uses must refer to the same constant.
     */
    companion object {
        private const val DAY_SECONDS = 86400L
        /**
         * 15 days in the same unit as DAY_SECONDS, which is 1296000.
         */
        private const val NIGHT_HOURS = 15L * DAY_SECONDS
        private const val KEY_LLS_SPEEDINGS_IGNITIONS = "key_lls_and_speedings_and_ignitions"
        private const val KEY_FIXED_SPEEDINGS = "key_fixed_speedings"
        private const val KEY_LLS_BY_INTERVAL = "key_fuel_by_interval"
        private const val KEY_EV_BY_INTERVAL = "key_charge_by_interval"
        private const val KEY_TRIPS_LLS_EV = "key_trips_lls_ev_by_day_interval"
        private const val KEY_REGISTERED_EVENTS = "key_registered_events"
    }
}
