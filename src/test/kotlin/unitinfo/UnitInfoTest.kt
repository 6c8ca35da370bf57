package unitinfo

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Pt
import server.Sensor
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.clickableRow
import unitdetails.openPanel
import unitdetails.openUnitCard
import unitdetails.texts

/**
 * The unit's info tab lists its sections with the unit's position data, custom fields and
 * counters as the server sends them.
 * The sections come from the remote config's in-app defaults, which are read once Firebase is
 * started; until then the tab shows no sections.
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
        // Our own tanker, parked, as its tracker sends it (altitude and satellites), with its custom
        // fields and counters at the server
        val tanker = Vehicle(2301, "Tanker 31 Actros", "863010000", 9, "+4930", listOf(Pt(52.3906, 13.0645)), 0, 0, 60, null, 300.0, 30.0, 25.1, 232325.0)
            .apply { altitude = 57; sensors[1] = Sensor(1, "Power", "voltage", "V", "pwr_ext"); fields[1] = "Cargo" to "Diesel"; fields[2] = "Customer" to "Stadtwerke Potsdam" }
        synchronized(app.server.fleet) { app.server.fleet.units[2301] = tanker }
        app.launchActivity().signIn()

        val details = app.openUnitCard(2301)
        app.openPanel()
        app.waitFor(30) {
            texts(details.view).takeIf { it.containsAll(listOf("Counters", "Sensors", "Message parameters", "Altitude", "57 m", "Satellites", "12",
                "Custom fields", "Cargo", "Diesel", "Customer", "Stadtwerke Potsdam")) }
        }
        // The counters, unfolded, as the server holds them (engine hours: the server's 1500 h, as the tanker stands)
        app.waitFor(30) { clickableRow(details.view!!, "Counters") }.performClick()
        app.waitFor(30) { texts(details.view).takeIf { it.containsAll(listOf("232325 km", "1500 h")) } }
    }
}
