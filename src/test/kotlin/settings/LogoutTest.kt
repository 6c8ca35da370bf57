/*
 * Starts signed in with exactly one server session and opens the settings route "screen_logout".
 * It sends Logout(false) straight to the stored AccountListViewModel and waits for either login
 * controller on top. It then waits for the server's sessions to empty.
 */
package settings

import account.AccountAction
import account.AccountListViewModel
import app.login.AccountListController
import com.bluelinelabs.conductor.Controller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import presentation.login.singleLogin.SingleLoginController
import start.AccountServiceShadow
import start.StartedApp

/** Log out from the settings' logout screen closes the server session and returns to the login screens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class LogoutTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun logoutButtonClosesTheServerSessionAndLeavesTheMainScreen() {
        app = StartedApp.signedIn()
        assertEquals(1, app.server.fleet.sessions.size)

        app.openSettingsRoute("screen_logout")
        app.storedViewModel<AccountListViewModel>().onUiEvent(AccountAction.Logout(false))

        // Either account list or single login counts as leaving the main screen.
        app.waitFor<Controller> { app.top.takeIf { it is AccountListController || it is SingleLoginController } }
        // Waits until the server's session map is empty; the assertion then checks the map that
        // the wait returned.
        assertEquals(emptyMap<String, Any>(), app.waitFor { app.server.fleet.sessions.takeIf { it.isEmpty() } })
    }
}
