package unitdetails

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
        val details = app.openUnit(2001)
        app.waitFor { "Truck 01 Volvo FH".takeIf { it in texts(details.view) } }

        app.cardMenu(details, R.id.itemAssignDriver)
        val screen = app.shown<DriverAssignmentController>()
        app.waitFor { "Anna Keller".takeIf { it in texts(screen.view) } }
        click(screen.view!!) { all -> all.filter { "Anna Keller" in it.allText() }.minByOrNull { it.allText().length } }
        app.pump()
        app.waitFor { click(screen.view!!) { all -> all.filter { it.boundsInRoot.top < 80f && it.boundsInRoot.left > screen.view!!.width * 0.7f }.maxByOrNull { it.boundsInRoot.left } }.takeIf { it } }
        // One driver ticked off asks to change its status
        app.waitFor { texts(screen.view).firstOrNull { it == "Change the driver assignment status?" } }
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        app.waitFor { click(screen.view!!) { all -> all.firstOrNull { it.allText().equals("Yes", ignoreCase = true) } }.takeIf { it } }

        app.waitFor(30) { synchronized(app.server.fleet) { app.server.fleet.account.drivers[1]!!["bu"].asLong }.takeIf { it == 0L } }
    }
}
