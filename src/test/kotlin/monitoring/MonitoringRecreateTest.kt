package monitoring

import android.widget.EditText
import app.units2.UnitsFragment
import com.jalberix.wialon_local_1504.R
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

/**
 * A rotation recreates the activity (MainActivity takes no configuration changes itself) while the
 * monitoring card lists the units; the card's list shows them again, filtered by the search text the field keeps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class MonitoringRecreateTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun unitsListedAgainAfterRotation() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // A unit of our own, the only one whose name holds "ranger".
        fleet.units[2101] = Vehicle(2101, "Pickup 11 Ranger", "861010000", 7, "+4930", listOf(Pt(52.5163, 13.3777)), 0, 0, 60, null, 80.0, 9.0, 12.3, 5000.0)
        app.launchActivity().signIn()
        val ids = synchronized(fleet) { fleet.units.keys.sorted() }
        app.waitFor(30) { listed().sorted().takeIf { it == ids } }

        app.controller.recreate()
        app.waitFor(30) { listed().sorted().takeIf { it == ids } }

        // The user taps the field (search mode opens the card fully) and types, in upper case; the
        // list matches names regardless of case.
        searchField().requestFocus()
        app.pump()
        searchField().setText("RANGER")
        app.waitFor { listed().takeIf { it == listOf(2101L) } }

        app.controller.recreate()

        assertEquals("RANGER", searchField().text.toString())
        app.waitFor(30) { listed().takeIf { it == listOf(2101L) } }
    }

    private fun card(): MonitoringCardController = (app.content as MonitoringController).childRouters
        .flatMap { it.backstack }.map { it.controller }.filterIsInstance<MonitoringCardController>().first()

    private fun searchField() = card().view!!.findViewById<EditText>(R.id.itemSearchField)!!

    /** The units the card's list shows (the promo row, when shown, stands for no unit). */
    private fun listed(): List<Long> = with((card().childRouters.first().backstack.last().controller as UnitsFragment).unitsAdapter) {
        (0 until itemCount).filter { getItemViewType(it) != 42 }.map { getItemId(it) }
    }
}
