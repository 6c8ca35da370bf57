package unitinfo

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.unitinfo.UnitInfoController
import bralavia.InfoSectionController
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.click
import unitdetails.clickableRow
import unitdetails.nodes
import unitdetails.openPanel
import unitdetails.openUnitCard
import unitdetails.shown
import unitdetails.texts

/** The info tab's section settings list its sections; a section turned off there no longer shows in the unit's info tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp", instrumentedPackages = ["com.jalberix.vtm"])
class InfoSectionSettingsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun sensorsTurnedOffLeaveTheInfoTab() {
        app = StartedApp.signedIn()
        val details = app.openUnitCard(2001)
        app.openPanel()
        app.waitFor(30) { texts(details.view).takeIf { it.containsAll(listOf("Counters", "Sensors", "Message parameters")) } }

        // The info tab's settings row, named and standing under the tab's sections, opens its section settings
        val tab = app.shown<UnitInfoController>().view!!
        val row = app.waitFor { clickableRow(tab, "Info sections") }
        val list = tab.findViewById<View>(R.id.recyclerView)!!
        assertTrue(IntArray(2).also(row::getLocationOnScreen)[1] >= IntArray(2).also(list::getLocationOnScreen)[1] + list.height)
        row.performClick()
        val settings = app.shown<InfoSectionController>()
        app.waitFor { texts(settings.view).takeIf { it.containsAll(listOf("Counters", "Sensors", "Message parameters")) } }
        // The switch on the row of "Sensors"
        click(settings.view!!) { all ->
            val row = nodes((settings.view as ViewGroup).getChildAt(0) as RootForTest)
                .first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Sensors" } == true }.boundsInRoot
            all.firstOrNull { it.boundsInRoot.center.y in row.top..row.bottom }
        }
        app.pump()
        app.activity.onBackPressed()

        app.waitFor(30) { texts(details.view).takeIf { "Counters" in it && "Message parameters" in it && "Sensors" !in it } }

        // Opened again and the device rotated: the settings' new view is made from the new activity, not the destroyed one.
        app.waitFor { clickableRow(app.shown<UnitInfoController>().view!!, "Info sections") }.performClick()
        val again = app.waitFor { app.shown<InfoSectionController>().takeIf { it !== settings && it.view != null } }
        app.controller.recreate()
        app.waitFor { again.view?.context?.takeIf { it === app.activity } }
    }
}
