package unitcard

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import app.unitdetails.UnitDetailsController
import monitoring.MonitoringCardController
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.allText
import unitdetails.click
import unitdetails.controllers
import unitdetails.nodes
import unitdetails.openUnit
import unitdetails.shown
import unitdetails.texts
import unitdetails.windowRoots

/**
 * The unit card's configuration, opened from the monitoring card's menu: a sensor switched on
 * there is kept, and the unit's card then shows its value; switched off again, it is no longer kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class UnitCardConfigurationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    /** The clickable node under [v] on the same line as the text [label] (a row's switch). */
    private fun onRowOf(v: View, label: String): (List<SemanticsNode>) -> SemanticsNode? = { all ->
        fun roots(x: View): List<RootForTest> = when (x) {
            is RootForTest -> listOf(x)
            is ViewGroup -> (0 until x.childCount).flatMap { roots(x.getChildAt(it)) }
            else -> emptyList()
        }
        val row = roots(v).flatMap(::nodes).firstOrNull { it.allText() == label }?.boundsInRoot
        all.filter { row != null && it.allText().isEmpty() && it.boundsInRoot.center.y in row.top..row.bottom }.lastOrNull()
    }

    @Test
    fun aSensorSwitchedOnShowsOnTheUnitsCard() {
        app = StartedApp.signedIn()

        fun switchPower() {
            // The monitoring card's menu, then "configure the unit card"
            app.shown<MonitoringCardController>().view!!.findViewById<View>(R.id.openMonitoringMenu)!!.performClick()
            app.waitFor { windowRoots().firstNotNullOfOrNull { it.findViewById<View>(R.id.configureUnitCard) } }.performClick()
            val configuration = app.shown<UnitCardConfigurationController>()
            app.waitFor { click(configuration.view!!) { all -> all.firstOrNull { it.allText() == "Indicators and sensors" } }.takeIf { it } }
            app.waitFor { click(configuration.view!!, onRowOf(configuration.view!!, "Power")).takeIf { it } }
            app.pump()
            // Back from the sensors, then from the configuration
            app.waitFor { if (app.controllers().none { it is UnitCardConfigurationController }) true else { app.activity.onBackPressed(); null } }
        }
        switchPower()

        val details = app.openUnit(2002)
        // The power sensor's value at the server now, beside the card's indicators
        app.waitFor(30) {
            val volts = synchronized(app.server.fleet) { app.server.fleet.units[2002]!!.let { u -> u.sensors[3]!!.value(app.server.fleet.lastMessage(u)!!)!!.first } }
            texts(details.view).takeIf { "$volts" in it }
        }

        // Power's stored copy is of the type it had before (changed on the server since); switched off, it is no longer kept
        val prefs = app.activity.getSharedPreferences("app_pref", 0)
        val key = prefs.all.keys.first { it.startsWith("key_unit_card_configuration") }
        prefs.edit().putString(key, prefs.getString(key, "")!!.replace("\"voltage\"", "\"other\"")).commit()
        app.waitFor { if (app.controllers().none { it is UnitDetailsController }) true else { app.activity.onBackPressed(); null } }
        switchPower()
        app.waitFor { prefs.getString(key, "")!!.takeIf { "Power" !in it } }
    }
}
