package sensorchart

import com.github.mikephil.charting.charts.LineChart
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Sensor
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.bus
import unitdetails.openPanel
import unitdetails.openSensorChart
import unitdetails.openUnit

/** A tap on one of the unit's sensors in its info tab opens the sensor's chart: the day's values as the server computes them from the unit's messages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class SensorChartTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun sensorRowOpensTheDaysValues() {
        app = StartedApp.prepare()
        // Our own bus: drives the first 30 minutes of every hour; its power reads 25.4 V then, 24 V parked
        app.server.fleet.units[2010] = bus(Sensor(3, "Power", "voltage", "V", "pwr_ext"))
        app.launchActivity().signIn()
        val details = app.openUnit(2010)
        app.openPanel()
        // The info tab's power sensor
        val chart = app.openSensorChart(details, "Power")

        // Today's values, one a minute from midnight on (x: seconds since the day's start)
        val set = chart.view!!.findViewById<LineChart>(R.id.milaRia)!!.data.getDataSetByIndex(0)
        assertEquals(0f, set.xMin)
        assertEquals(set.xMax.toInt() / 60 + 1, set.entryCount)
        assertEquals(25.4f, set.getEntryForXValue(0f, 0f).y, 0.01f)
        if (set.xMax >= 1800f) assertEquals(24f, set.getEntryForXValue(1800f, 0f).y, 0.01f)
    }
}
