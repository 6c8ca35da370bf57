/*
 * Signs in, then takes the activity through pause, stop and destroy and launches a new one. It
 * waits for the main content to become MonitoringController.
 */
package presentation.login

import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import presentation.login.singleLogin.SingleLoginController
import start.AccountServiceShadow
import start.StartedApp

/** A start after a sign-in restores the session from the stored account and opens the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class RestoreSessionOnStartTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun nextStartRestoresTheSessionWithoutTheWelcomeScreen() {
        app = StartedApp.signedIn()
        // The session must come back for a fresh activity, not a resumed one.
        app.controller.pause().stop().destroy()

        app.launchActivity()

        app.waitFor { app.content as? MonitoringController }
        // The whole backstack is checked, so a login screen kept under the main screen also fails.
        assertTrue(app.activity.router.backstack.none { it.controller is SingleLoginController })
    }
}
