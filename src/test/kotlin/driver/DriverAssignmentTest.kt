package driver

import app.driver.assignment.DriverAssignmentController
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.confirmYes
import unitdetails.openUnitCard
import unitdetails.texts
import unitdetails.toggleDriverAndApply

/** A driver ticked in the unit's driver assignment and confirmed is the unit's driver at the server and on its card. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class DriverAssignmentTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun driverUnit(id: Long) = synchronized(app.server.fleet) { app.server.fleet.account.drivers[id]!!["bu"].asLong }

    @Test
    fun confirmedDriverIsBoundToTheUnitAndShownOnItsCard() {
        app = StartedApp.signedIn()
        val details = app.openUnitCard(2002)

        val screen = app.toggleDriverAndApply(details, "Jonas Weber")
        app.confirmYes(screen)

        app.waitFor(30) { driverUnit(2).takeIf { it == 2002L } }
        // The server's drivers event of the resource ends the wait: the card shows the unit's new driver
        app.waitFor(30) { "Jonas Weber".takeIf { app.top !is DriverAssignmentController && it in texts(details.view) } }
    }
}
