package app.remote

import app.batch.BatchBuilder
import app.network.ApiResult
import com.jalberix.wialon.data.model.Event

/**
 * The unit events service: loading a unit's events over an interval, and the batch calls that
 * subscribe units to (or remove them from) the event detectors whose states arrive in
 * "units_update" of avl_evts.
 */
interface EventsApi {

    fun loadEvents(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Event>>

    /**
     * The route an item passed over an interval, as one encoded polyline string (RoutePointsApi
     * decodes it).
     */
    fun getEvents(endpoint: String, paramsJson: String, sid: String): ApiResult<String>

    /**
     * light subscribes the units to trips only; otherwise to every detector.
     */
    fun addUnitEvents(builder: BatchBuilder, unitIds: LongArray, light: Boolean): BatchBuilder

    fun addUnitEventsFlags(builder: BatchBuilder, unitIds: LongArray, light: Boolean): BatchBuilder

    fun addEventsSubscription(builder: BatchBuilder, unitIds: LongArray): BatchBuilder

    fun removeUnitEvents(builder: BatchBuilder, unitIds: LongArray): BatchBuilder
}
