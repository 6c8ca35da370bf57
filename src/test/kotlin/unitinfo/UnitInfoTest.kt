package unitinfo

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.openPanel
import unitdetails.openUnitCard
import unitdetails.texts

/**
 * J15: the unit's info tab lists its sections with the unit's position data as the server sends them.
 * The sections come from the remote config's in-app defaults, which are read once Firebase is
 * started (issue 12); until then the tab shows no sections.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], qualifiers = "w411dp-h1800dp")
class UnitInfoTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun infoTabShowsTheSectionsWithTheUnitsData() {
        app = StartedApp.prepare()
        // The truck's position as its tracker sends it: altitude and satellites
        synchronized(app.server.fleet) { app.server.fleet.units[2001]!!.altitude = 57 }
        app.launchActivity().signIn()

        val details = app.openUnitCard(2001)
        app.openPanel()
        app.waitFor(30) {
            texts(details.view).takeIf { it.containsAll(listOf("Counters", "Sensors", "Message parameters", "Altitude", "57 m", "Satellites", "12")) }
        }
    }
}
