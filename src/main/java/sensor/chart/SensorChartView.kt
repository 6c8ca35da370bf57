package sensor.chart

import app.navigation.LoadingView
import app.unit.history.CalendarDate
import com.jalberix.wialon.domain.entities.SensorChart

interface SensorChartView : LoadingView {
    fun showCalendar(days: List<CalendarDate>?)
    /**
     * The presenter passes false only when a network failure or an empty result leaves the chart null.
     */
    fun showSensorChart(chart: SensorChart?, hasMeasures: Boolean = true)
    fun setLoading(loading: Boolean)
}
