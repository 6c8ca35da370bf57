package history

import androidx.recyclerview.widget.RecyclerView
import app.unit.history.UnitHistoryController
import com.google.android.material.tabs.TabLayout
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
import unitdetails.openUnit
import unitdetails.pickDay
import unitdetails.shown
import unitdetails.texts

/**
 * The unit's history tab shows a day's trips, parkings and ignition time as the server
 * computes them from the unit's messages; a day before the unit sent anything shows no data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class UnitHistoryTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun aDaysTripsParkingsAndIgnitionAndADayWithNothing() {
        app = StartedApp.prepare()
        // Our own bus: drives 30 of every 60 minutes at 40 km/h, so every whole day has 24 trips of 20 km
        app.server.fleet.units[2010] = bus(Sensor(1, "Ignition", "engine operation", "On/Off", "ign"))
        app.launchActivity().signIn()
        val details = app.openUnit(2010)
        app.openPanel()
        details.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        val history = app.shown<UnitHistoryController<*>>()
        val events = history.view!!.findViewById<RecyclerView>(R.id.eventsRecyclerView)!!
        val calendar = history.view!!.findViewById<RecyclerView>(R.id.calendar)!!
        app.waitFor(40) { calendar.adapter!!.itemCount.takeIf { it > 300 } }

        // Yesterday in the calendar: its summary, then trips and parkings in turn
        val yesterday = app.pickDay(calendar, 1, 40) { rows(events).takeIf { it.size > 40 } }
        assertEquals(listOf("11 h 59 min", "480 km", "12 h 0 min"), yesterday[0])
        assertEquals(listOf("Ignition", "12 h 0 min"), yesterday[1])
        val trips = yesterday.filter { row -> row.any { it.endsWith("km/h") } }
        assertEquals(24, trips.size)
        assertEquals(listOf("20 km", "30 min"), trips[0].take(2))

        // Five days ago the unit sent nothing yet: the summary alone, saying so
        app.pickDay(calendar, 5, 40) { rows(events).takeIf { it.size == 1 && it[0].first() == "No data" } }
    }

    /** Every row's texts, scrolling the list from top to bottom as the user does. */
    private fun rows(list: RecyclerView): List<List<String>> = (0 until list.adapter!!.itemCount).map { i ->
        list.scrollToPosition(i)
        app.pump(1)
        texts(list.findViewHolderForAdapterPosition(i)?.itemView).filter { it.isNotBlank() }
    }
}
