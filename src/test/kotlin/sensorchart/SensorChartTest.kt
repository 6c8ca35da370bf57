package sensorchart

import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.charts.LineChart
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sensor.chart.MilaRiaFragment
import server.Pt
import server.Sensor
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.openPanel
import unitdetails.openUnit
import unitdetails.shown
import unitdetails.texts

/** J17: a tap on one of the unit's sensors in its info tab opens the sensor's chart: the day's values as the server computes them from the unit's messages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class SensorChartTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    /** The innermost clickable view whose texts hold [text]. */
    private fun row(v: View, text: String): View? {
        if (v is ViewGroup) (0 until v.childCount).forEach { i -> row(v.getChildAt(i), text)?.let { return it } }
        return v.takeIf { it.isClickable && text in texts(it) }
    }

    @Test
    fun sensorRowOpensTheDaysValues() {
        app = StartedApp.prepare()
        // Our own bus: drives the first 30 minutes of every hour; its power reads 25.4 V then, 24 V parked
        app.server.fleet.units[2010] = Vehicle(2010, "Bus 10 Citaro", "860000010", 7, "+4930", listOf(Pt(52.52, 13.40), Pt(52.52, 13.60)), 40, 30, 60, null, 0.0, 0.0, 24.0, 1000.0)
            .apply { sensors[3] = Sensor(3, "Power", "voltage", "V", "pwr_ext") }
        app.launchActivity().signIn()
        val details = app.openUnit(2010)
        app.openPanel()
        // The info tab's sensors section, unfolded, then its power sensor
        app.waitFor(30) { row(details.view!!, "Sensors") }.performClick()
        app.waitFor(30) { row(details.view!!, "Power") }.performClick()

        // Today's values, one a minute from midnight on (x: seconds since the day's start)
        val chart = app.shown<MilaRiaFragment>()
        val line = chart.view!!.findViewById<LineChart>(R.id.milaRia)!!
        val set = app.waitFor(30) { line.data?.getDataSetByIndex(0)?.takeIf { it.entryCount > 0 } }
        assertEquals(0f, set.xMin)
        assertEquals(set.xMax.toInt() / 60 + 1, set.entryCount)
        assertEquals(25.4f, set.getEntryForXValue(0f, 0f).y, 0.01f)
        if (set.xMax >= 1800f) assertEquals(24f, set.getEntryForXValue(1800f, 0f).y, 0.01f)
    }
}
