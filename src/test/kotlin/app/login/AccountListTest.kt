package app.login

import account.AccountAction
import app.main.RootController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** J03: the account list shows the signed-in account, and picking it signs in again with its token onto the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class AccountListTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun accountListShowsTheAccountAndPickingItLogsInAgain() {
        app = StartedApp.signedIn()
        val sessionsBefore = app.server.fleet.sessions.keys.toSet()

        app.activity.runOnUiThread { app.activity.appComponent.navigator().openLoginOrList(false) }
        val list = app.waitFor { app.top as? AccountListController }
        val account = app.waitFor { list.accountListViewModel.uiState.value.accounts.firstOrNull() }
        assertEquals("demo\\${app.server.url}", account.name)

        list.accountListViewModel.onUiEvent(AccountAction.Login(account))

        app.waitFor { app.top as? RootController }
        assertTrue("a new server session", app.waitFor { (app.server.fleet.sessions.keys - sessionsBefore).takeIf { it.isNotEmpty() } }.isNotEmpty())
    }
}
