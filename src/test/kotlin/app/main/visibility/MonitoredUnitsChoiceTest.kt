package app.main.visibility

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** J13: the work-list screen offers the account's units to choose which are monitored. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class MonitoredUnitsChoiceTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun theUnitChoiceListsTheAccountsUnits() {
        app = StartedApp.signedIn()
        val names = synchronized(app.server.fleet) { app.server.fleet.units.values.map { it.name } }

        app.activity.appComponent.navigator().openOptionalScreen(true)

        val screen = app.waitFor { app.top as? ContentVisibilityController }
        val state = app.waitFor(30) { screen.viewModel.stateFlow.value.takeIf { it.shownItems.size >= names.size } }
        assertEquals(true, state.isUnits)
        assertEquals(names.sorted(), state.shownItems.map { it.name }.sorted())
    }
}
