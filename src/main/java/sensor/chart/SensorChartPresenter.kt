/*
 * Loads a sensor's chart for one day and builds a calendar of server days to choose from, logging
 * analytics events for the outcomes. start only fills the calendar: the session-state task
 * supplies the server time, and loadCalendarDays builds the day list on the Default dispatcher. A
 * chart load passes unit, sensor and day offset to the query, switches the view's loading flag,
 * and maps each kind of failure onto showSensorChart's arguments. Every view call goes through
 * ifViewAttached.
 */
package sensor.chart

import app.event.EventSubscriber
import app.failure.Failure
import app.navigation.EventRegistry
import app.milaria2.SensorChartQuery
import app.unit.history.CalendarDate
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import app.util3.ServerTime2
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SensorChartPresenter(
    private val loadSensorChart: SensorChartQuery,
    private val serverTimeWithZone: SessionStateTask,
    private var analyticsPostEvent: PostAnalyticsEvent,
    eventSubscriber: EventSubscriber
) : EventRegistry<SensorChartView>(eventSubscriber), SensorChartPresenterContract {

    /**
     * Only records the date change; it does not reload the chart, and the event's result callback
     * is empty.
     */
    override fun onDateChanged() {
        analyticsPostEvent.withEvent(AnalyticsEvent("sensor_graph_date_change")).execute { }
    }

    override fun start() {
        fillCalendar()
    }

    override fun fillCalendar() {
        serverTimeWithZone.execute { either ->
            either.fold({
                // If the server time can't be had, the view gets a null calendar rather than an
                // empty list.
                ifViewAttached { view -> view.showCalendar(null) }
            }, { time ->
                loadCalendarDays(time as ServerTime)
            })
        }
    }

    override fun loadSensorChart(unitId: Long, sensorId: Long, dayOffset: Int) {
        // Replaces the restore callback so a restored session repeats this exact load.
        onSessionRestored = { loadSensorChart(unitId, sensorId, dayOffset) }
        scope.launch {
            ifViewAttached { view -> view.setLoading(true) }
            loadSensorChart.setParams(unitId, sensorId, dayOffset).execute { either ->
                either.fold({ failure ->
                    if (failure != Failure.Empty) {
                        // A network failure passes false and any other non-empty failure passes
                        // true; the failure event is posted only while a view is attached.
                        ifViewAttached { view ->
                            view.showSensorChart(null, failure != Failure.Network)
                            view.setLoading(false)
                            analyticsPostEvent.withEvent(AnalyticsEvent("sensor_graph_view_failure")).execute { }
                        }
                    } else {
                        // An empty result counts as no data: the chart is shown as null with
                        // false, and no analytics event is posted.
                        ifViewAttached { view ->
                            view.showSensorChart(null, false)
                            view.setLoading(false)
                        }
                    }
                }, { chart ->
                    ifViewAttached { view ->
                        view.showSensorChart(chart)
                        view.setLoading(false)
                        analyticsPostEvent.withEvent(AnalyticsEvent("sensor_graph_view_success")).execute { }
                    }
                })
            }
        }
    }

    private fun loadCalendarDays(time: ServerTime) = scope.launch(Dispatchers.Default) {
        // Builds 361 dates, today first; dayAgo -2 gives time - 172_800, multiplied before
        // dividing so nothing is truncated.
        val list = (0 downTo -360).map { dayAgo ->
            // Shift by whole days; the day length in milliseconds is scaled down to seconds
            CalendarDate(dayAgo, ServerTime2(
                time.time + dayAgo * 86_400_000L / 1000,
                time.timeZone
            ))
        }
        // The list is handed over from the Default dispatcher coroutine, and it is dropped if no
        // view is attached by then.
        ifViewAttached { view -> view.showCalendar(list) }
    }
}
