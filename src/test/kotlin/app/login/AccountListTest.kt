package app.login

import account.AccountAction
import app.main.RootController
import app.units2.UnitsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Pt
import server.TrackingServer
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.controllers

/**
 * The account list shows the signed-in account, and picking it signs in again with its token onto the main screen;
 * an account added on a second server signs in there when picked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class AccountListTest {
    private lateinit var app: StartedApp
    private var north: TrackingServer? = null

    @After
    fun stop() {
        app.stop()
        north?.stop()
    }

    @Test
    fun accountListShowsTheAccountAndPickingItLogsInAgain() {
        app = StartedApp.signedIn()
        val sessionsBefore = app.server.fleet.sessions.keys.toSet()

        val list = openList()
        val account = app.waitFor { list.accountListViewModel.uiState.value.accounts.firstOrNull() }
        assertEquals("demo\\${app.server.url}", account.name)

        list.accountListViewModel.onUiEvent(AccountAction.Login(account))

        app.waitFor { app.top as? RootController }
        assertTrue("a new server session", app.waitFor { (app.server.fleet.sessions.keys - sessionsBefore).takeIf { it.isNotEmpty() } }.isNotEmpty())

        // A second server on its own port, with its own user and a unit of our own; the user adds an account there
        // ("Sign in another", the server's address typed on the sign-in page)
        val other = TrackingServer.start().also { north = it }
        synchronized(other.fleet) {
            other.fleet.account.name = "north"
            other.fleet.account.password = "fjord"
            other.fleet.units[2201] = Vehicle(2201, "Tractor 21 Fendt", "862201000", 7, "+4740", listOf(Pt(59.91, 10.75)), 0, 0, 60, null, 90.0, 12.0, 12.5, 800.0)
        }
        openList().accountListViewModel.onUiEvent(AccountAction.Cancel)
        app.signInOnPage("north", "fjord", other)
        app.waitFor { app.top as? RootController }

        // From the account list the first account, then back to the second: the main screen lists the second server's units
        pick("demo\\${app.server.url}")
        units { it.isNotEmpty() && 2201L !in it }
        pick("north\\${other.url}")
        units { 2201L in it }
    }

    /** Waits until the main screen's units list holds the units (ids) that [wanted] asks for; rows out of sight count too. */
    private fun units(wanted: (List<Long>) -> Boolean) {
        app.waitFor(60) {
            app.controllers().filterIsInstance<UnitsFragment>().lastOrNull()?.unitsAdapter
                ?.run { (0 until itemCount).filter { getItemViewType(it) != 42 }.map { getItemId(it) } }?.takeIf(wanted)
        }
    }

    private fun openList(): AccountListController {
        app.activity.runOnUiThread { app.activity.appComponent.navigator().openLoginOrList(false) }
        return app.waitFor { app.top as? AccountListController }
    }

    /** Picks the account's row in the account list and waits for the main screen. */
    private fun pick(name: String) {
        val list = openList()
        list.accountListViewModel.onUiEvent(AccountAction.Login(app.waitFor { list.accountListViewModel.uiState.value.accounts.firstOrNull { it.name == name } }))
        app.waitFor { app.top as? RootController }
    }
}
