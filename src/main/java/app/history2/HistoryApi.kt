/*
 * Declares the calls that fetch events for an id or a unit over a time range, and a history data
 * set built from range, limits, distance, locale and two sensor lists. Every call may return null,
 * so callers must handle null results.
 */
package app.history2

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.model.SensorData

interface HistoryApi {
    fun fetchEvents(id: Long, timeFrom: Long, timeTo: Long, flags: Int, filter: String?): List<Event>?
    fun fetchUnitEvents(id: Long, timeFrom: Long, timeTo: Long, flags: Int, filter: String?): List<Event>?
    fun fetchHistory(id: Long, timeFrom: Long?, timeTo: Long?, minTime: Long?, maxTime: Long?,
                     maxMessages: Int, locale: String?, limit: Int, distance: Double?,
                     sensors1: List<SensorData>?, sensors2: List<SensorData>?, locale1: String?,
                     name: String?, include1: Boolean, include2: Boolean, minTime1: Int): HistoryData?
}
