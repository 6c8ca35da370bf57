package driver

import app.driver.assignment.DriverAssignmentController
import com.jalberix.wialon_local_1504.R
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.allText
import unitdetails.cardMenu
import unitdetails.click
import unitdetails.openUnit
import unitdetails.shown
import unitdetails.texts

/** J20: a driver ticked in the unit's driver assignment and confirmed is the unit's driver at the server and on its card. */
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
        val details = app.openUnit(2002)
        app.waitFor { "Van 02 Sprinter".takeIf { it in texts(details.view) } }

        app.cardMenu(details, R.id.itemAssignDriver)
        val screen = app.shown<DriverAssignmentController>()
        app.waitFor { "Jonas Weber".takeIf { it in texts(screen.view) } }
        click(screen.view!!) { all -> all.filter { "Jonas Weber" in it.allText() }.minByOrNull { it.allText().length } }
        app.pump()
        // The apply action at the end of the top bar, then "yes" in its confirmation
        app.waitFor { click(screen.view!!) { all -> all.filter { it.boundsInRoot.top < 80f && it.boundsInRoot.left > screen.view!!.width * 0.7f }.maxByOrNull { it.boundsInRoot.left } }.takeIf { it } }
        // The screen's spinner animates while the server works: frames come as the clock moves, at a display's pace
        // (else Robolectric draws the next frame at once, forever)
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        app.waitFor { click(screen.view!!) { all -> all.firstOrNull { it.allText().equals("Yes", ignoreCase = true) } }.takeIf { it } }

        app.waitFor(30) { driverUnit(2).takeIf { it == 2002L } }
        // The server's drivers event of the resource ends the wait: the card shows the unit's new driver
        app.waitFor(30) { "Jonas Weber".takeIf { app.top !is DriverAssignmentController && it in texts(details.view) } }
    }
}
