package monitoring

import app.dashboard.GeoFencesFragment
import app.units2.UnitsFragment
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import server.Pt
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp

/** After sign-in the monitoring screen shows the account's units on the map and in the card; the card's tabs switch its list. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class MonitoringUnitsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun unitsOnTheMapAndInTheCard() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // A unit of our own, parked by the Brandenburg Gate.
        fleet.units[2101] = Vehicle(2101, "Pickup 11 Ranger", "861010000", 7, "+4930", listOf(Pt(52.5163, 13.3777)), 0, 0, 60, null, 80.0, 9.0, 12.3, 5000.0)
        app.launchActivity().signIn()

        val monitoring = app.waitFor { app.content as? MonitoringController }
        val card = app.waitFor { monitoring.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<MonitoringCardController>().firstOrNull() }
        val list = app.waitFor { card.childRouters.firstOrNull()?.backstack?.lastOrNull()?.controller as? UnitsFragment }
        val ids = synchronized(fleet) { fleet.units.keys.sorted() }

        // The card lists every unit of the account.
        app.waitFor(30) { listed(list).sorted().takeIf { it == ids } }

        // The map has a marker for each unit at its last position.
        val markers = app.waitFor(30) { monitoring.monitoringMapController.cachedUnitMarkers?.takeIf { it.size == ids.size } }
        val own = markers.single { it.id == 2101L }
        assertEquals(52.5163, own.latitude, 1e-4)
        assertEquals(13.3777, own.longitude, 1e-4)
        for (m in markers) {
            // The units move by the minute: the marker stands at the last message as of the load, which a
            // minute that turned since may have followed.
            val unit = fleet.units[m.id]!!
            val tick = fleet.lastTick(unit)
            val pos = listOf(tick, tick - 60).map { unit.dataMessage(it, fleet.anchor)["pos"].asJsonObject }
                .firstOrNull { Math.abs(it["y"].asDouble - m.latitude) < 1e-6 } ?: fleet.lastMessage(unit)!!["pos"].asJsonObject
            assertEquals(pos["y"].asDouble, m.latitude, 1e-6)
            assertEquals(pos["x"].asDouble, m.longitude, 1e-6)
        }

        // The summary tab shows the dashboard in the card; the units tab brings the list back.
        val group = card.view!!.findViewById<com.google.android.material.button.MaterialButtonToggleGroup>(com.jalberix.wialon_local_1504.R.id.monitoringButtonToggleGroup)!!
        val buttons = (0 until group.childCount).map { group.getChildAt(it) as MaterialButton }
        buttons.last().performClick()
        app.waitFor { card.childRouters.first().backstack.lastOrNull()?.controller as? GeoFencesFragment }
        buttons.first().performClick()
        app.waitFor { card.childRouters.first().backstack.lastOrNull()?.controller as? UnitsFragment }
        // Both switches reach the analytics log; the card's own first selection does not.
        app.waitFor { ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("event switch_monitoring_tab") }.takeIf { it == 2 } }
    }

    /** The units the list's rows show (the promo row, when shown, stands for no unit). */
    private fun listed(list: UnitsFragment) = with(list.unitsAdapter) { (0 until itemCount).filter { getItemViewType(it) != 42 }.map { getItemId(it) } }
}
