package app.main.visibility

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jalberix.wialon_local_1504.R
import notifications.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import unitdetails.click

/**
 * The work-list screen offers the account's units to choose which are monitored; once the choice
 * changed, its bar's action reads as what it does: it closes the screen (the back arrow applies the choice).
 */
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

        app.tap(screen.view, names.first())
        val close = app.activity.getString(R.string.uikit_button_close)
        app.waitFor { click(screen.view!!) { all -> all.firstOrNull { n -> n.children.any { close in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } } }.takeIf { it } }
        app.waitFor { (app.top !is ContentVisibilityController).takeIf { it } }
    }
}
