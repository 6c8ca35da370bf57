/*
 * Drives the signed-in app under Robolectric against a fake server. The test first adds its own
 * units to the fleet. It then checks the monitoring card's summary tab against counts computed
 * from that same fleet under its lock. Control runs from sign-in to the monitoring controller,
 * then to the card's toggle group, whose second button puts a GeoFencesFragment on the card's
 * first child router. Each summary row and the "Show all" link opens a list screen, and each step
 * goes back to the RootController before the next one. Last, the server is stopped to check that a
 * new summary's loading indicator still clears.
 */
package dashboard

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.GeoFencesFragment
import app.dashboard2.DashboardFragment
import app.dashboard3.UnitsDashboardFragment
import app.units3.GeoFenceUnitsFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Pt
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp

/** The card's summary tab counts the units by state (online, offline) and per geofence, and its rows open the lists of those units. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class DashboardTest {
    /**
     * Assigned at the start of the test and stopped by stop after it.
     */
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun summaryCountsAndItsLists() {
        // prepare rather than signedIn, so the fleet can be changed before the activity launches
        // and signs in.
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // Units of our own: one parked in the depot, one that stopped sending three hours ago.
        fleet.units[2101] = Vehicle(2101, "Pickup 11 Ranger", "861010000", 7, "+4930", listOf(Pt(52.5371, 13.3431)), 0, 0, 60, null, 80.0, 9.0, 12.3, 5000.0)
        // The last fix is 3 * 3600 = 10800 seconds before fleet.now(), well past the 600-second
        // offline threshold used below.
        fleet.units[2102] = Vehicle(2102, "Van 21 Crafter", "861020000", 7, "+4931", listOf(Pt(52.5010, 13.4180)), 0, 0, 60, fleet.now() - 3 * 3600, 80.0, 9.0, 12.3, 6000.0)
        // Sign-in comes after the units are added, so the first load already holds them.
        app.launchActivity().signIn()
        val monitoring = app.waitFor { app.content as? MonitoringController }
        // The card is searched for in the backstacks of every child router of the monitoring
        // controller; waitFor retries until it is attached.
        val card = app.waitFor { monitoring.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<MonitoringCardController>().firstOrNull() }
        // Waits until both buttons exist: index 1 opens the summary, and index 0 is used at the
        // end to leave it.
        val group = app.waitFor { card.view?.findViewById<MaterialButtonToggleGroup>(R.id.monitoringButtonToggleGroup)?.takeIf { it.childCount == 2 } }
        (group.getChildAt(1) as MaterialButton).performClick()
        val summary = app.waitFor { card.childRouters.first().backstack.lastOrNull()?.controller as? GeoFencesFragment }

        // The server's units that stopped sending (no message for ten minutes), and those in the depot.
        val (offline, inDepot) = synchronized(fleet) {
            // single throws unless exactly one zone has this name.
            val depot = fleet.account.zones.values.single { it["n"].asString == "Depot Westhafen" }
            // A message's "pos" keeps latitude in "y" and longitude in "x", so Pt takes them in
            // that order.
            fleet.units.values.filter { fleet.now() - fleet.lastTick(it) >= 600 }.map { it.name }.sorted() to
                fleet.units.values.filter { u -> fleet.lastMessage(u)!!["pos"].asJsonObject.let { fleet.inZone(depot, Pt(it["y"].asDouble, it["x"].asDouble)) } }.map { it.name }.sorted()
        }
        // The count is the text just after its label among the visible texts: with ["Offline",
        // "1", "Online", …], the label "Offline" gives "1". It gives null when the label is
        // missing or comes last.
        fun countAfter(texts: List<String>, label: String) = texts.indexOf(label).takeIf { it >= 0 }?.let { texts.getOrNull(it + 1) }
        // Online is taken as the total minus offline, so every unit must fall into exactly one of
        // the two.
        app.waitFor(30) { texts(summary.view).takeIf { countAfter(it, "Offline") == "${offline.size}" && countAfter(it, "Online") == "${fleet.units.size - offline.size}" && countAfter(it, "Depot Westhafen") == "${inDepot.size}" } }

        // "Show all" opens the list of every geofence.
        val showAll = summary.view!!.findViewById<TextView>(R.id.showAllGeoFences)!!
        assertEquals("Show all", showAll.text.toString())
        showAll.performClick()
        app.waitFor { (app.top as? DashboardFragment)?.view?.let(::texts)?.takeIf { "Depot Westhafen" in it } }
        // Going back to the RootController makes the next row tap start from the card.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor { app.top as? app.main.RootController }

        // The offline row opens the list of those units.
        rowWith(summary.view, "Offline")!!.performClick()
        val offlineList = app.waitFor { app.top as? UnitsDashboardFragment }
        // Only unit names are kept, which drops headers and labels; sorting lets the list be
        // compared with the sorted expected names.
        app.waitFor { texts(offlineList.view).filter { it in fleet.units.values.map { u -> u.name } }.sorted().takeIf { it == offline } }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor { app.top as? app.main.RootController }

        // The depot's row opens the units in it.
        rowWith(summary.view, "Depot Westhafen")!!.performClick()
        val depotList = app.waitFor { app.top as? GeoFenceUnitsFragment }
        app.waitFor { texts(depotList.view).filter { it in fleet.units.values.map { u -> u.name } }.sorted().takeIf { it == inDepot } }

        // A search that matches none of them says so.
        depotList.view!!.findViewById<SearchView>(R.id.unitsSearchView)!!.setText("zeppelin")
        // The empty-state text is hidden until the filter leaves no rows, so the wait is for it to
        // become visible.
        val empty = app.waitFor { depotList.view!!.findViewById<TextView>(R.id.noUnitsTextView)!!.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("No units found", empty.text.toString())

        // With the server gone, a new summary's geofence request fails: the section stops loading all the same.
        app.waitFor { app.top as? app.main.RootController ?: null.also { app.activity.onBackPressedDispatcher.onBackPressed() } }
        app.server.stop()
        (group.getChildAt(0) as MaterialButton).performClick()
        (group.getChildAt(1) as MaterialButton).performClick()
        // !== summary keeps the earlier instance from passing, and the non-null view makes sure
        // its views exist.
        val again = app.waitFor { (card.childRouters.first().backstack.lastOrNull()?.controller as? GeoFencesFragment)?.takeIf { it !== summary && it.view != null } }
        // Passes once the progress bar is gone or invisible, that is, once loading has ended
        // despite the failure.
        app.waitFor { again.view!!.findViewById<View>(R.id.geoFencesProgressBar)!!.takeIf { it.visibility != View.VISIBLE } }
    }

    /** The list row (a RecyclerView's child) showing [text]. */
    private fun rowWith(v: View?, text: String): View? = when (v) {
        is RecyclerView -> (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { text in texts(it) }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { rowWith(v.getChildAt(it), text) }
        else -> null
    }

    /**
     * Collects texts depth-first in child order, and leaves out any hidden view together with its
     * whole subtree.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> if (v.visibility == View.VISIBLE) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
        else -> emptyList()
    }
}
