package sensor.chart

import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface SensorChartPresenterContract : BasePresenter2<SensorChartView>, UpdateEventListener {
    fun fillCalendar()

    /** Starts the screen: fills the calendar, whose first day's chart then loads. */
    fun start()

    fun onDateChanged()

    /**
     * A failed load is not retried, except after a session restore.
     */
    fun loadSensorChart(unitId: Long, sensorId: Long, dayOffset: Int)
}
