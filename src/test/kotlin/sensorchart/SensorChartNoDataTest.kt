package sensorchart

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.openPanel
import unitdetails.openSensorChart
import unitdetails.openUnit
import unitdetails.pickDay

/** The sensor chart's branch for a day without values: it says so and hides the chart. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class SensorChartNoDataTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun chartOfADayWithoutMessagesSaysNoData() {
        app = StartedApp.signedIn()
        val details = app.openUnit(2002)
        app.openPanel()
        val chart = app.openSensorChart(details, "Fuel level")
        val line = chart.view!!.findViewById<LineChart>(R.id.milaRia)!!

        // Five days back in the chart's calendar, before the unit sent anything
        val calendar = chart.view!!.findViewById<RecyclerView>(R.id.calendar)!!
        val message = chart.view!!.findViewById<TextView>(R.id.noDataMessage)!!
        app.pickDay(calendar, 5, 30) { (message.isShown && message.text == "No data" && !line.isShown).takeIf { it } }
    }
}
