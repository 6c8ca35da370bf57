/*
 * Drives the unit card's driver assignment end to end: the named driver is toggled and applied on
 * unit 2001, the confirmation is answered yes, and the server's fleet is then polled until it
 * shows the change.
 */
package unitdetails

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** Rules the unit card's actions rest on: unassigning a driver. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UnitActionRulesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun theUnitsOwnDriverTickedOffIsUnboundAtTheServer() {
        app = StartedApp.signedIn()
        val details = app.openUnitCard(2001)

        val screen = app.toggleDriverAndApply(details, "Anna Keller")
        // One driver ticked off asks to change its status
        app.waitFor { texts(screen.view).firstOrNull { it == "Change the driver assignment status?" } }
        app.confirmYes(screen)

        // Reads the fleet under its lock, as every fleet read in these tests does, and polls for
        // up to 30 seconds until drivers[1] has 0 under "bu".
        app.waitFor(30) { synchronized(app.server.fleet) { app.server.fleet.account.drivers[1]!!["bu"].asLong }.takeIf { it == 0L } }
    }
}
