package sensorchart

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sensor.chart.MilaRiaFragment
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.openPanel
import unitdetails.openUnit
import unitdetails.shown
import unitdetails.texts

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
        app.waitFor(30) { row(details.view!!, "Sensors") }.performClick()
        app.waitFor(30) { row(details.view!!, "Fuel level") }.performClick()
        val chart = app.shown<MilaRiaFragment>()
        val line = chart.view!!.findViewById<LineChart>(R.id.milaRia)!!
        app.waitFor(30) { line.data?.getDataSetByIndex(0)?.takeIf { it.entryCount > 0 } }

        // Five days back in the chart's calendar, before the unit sent anything
        val calendar = chart.view!!.findViewById<RecyclerView>(R.id.calendar)!!
        val message = chart.view!!.findViewById<TextView>(R.id.noDataMessage)!!
        app.waitFor(30) {
            calendar.scrollToPosition(5)
            app.pump(2)
            calendar.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
            app.pump(10)
            (message.isShown && message.text == "No data" && !line.isShown).takeIf { it }
        }
    }

    /** The innermost clickable view whose texts hold [text]. */
    private fun row(v: View, text: String): View? {
        if (v is ViewGroup) (0 until v.childCount).forEach { i -> row(v.getChildAt(i), text)?.let { return it } }
        return v.takeIf { it.isClickable && text in texts(it) }
    }
}
