/*
 * Signs in against a server other than the configured one and opens the navigation bar settings.
 * It moves the first visible, hideable item onto the divider's position and saves. A fresh view
 * model from the component then loads the menu, and the test checks that the item sits after the
 * divider and is not visible. The entry with id -1 is that divider.
 */
package app.navigationmenu

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.openSettingsRoute
import settings.storedViewModel
import start.AccountServiceShadow
import start.StartedApp
import ui.AppConfig

/** Hiding a bottom-bar item on the navigation bar settings and saving keeps it hidden when the menu is loaded again. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NavigationBarSettingsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun itemMovedBelowTheDividerStaysHiddenAfterSaving() {
        app = StartedApp.prepare()
        // The account's server is not the one the build is configured with
        AppConfig.serverUrl = "https://hosting.example"
        app.launchActivity().signIn()
        app.openSettingsRoute("screen_navigation_bar_settings")
        val bar = app.storedViewModel<NavigationMenuViewModel>()
        val items = app.waitFor { bar.stateFlow.value.navigationMenuItems.takeIf { it.size > 1 } }
        val divider = items.indexOfFirst { it.id == -1 }
        val hidden = items.first { it.visible && it.canHide && it.id != -1 }

        bar.handleUiEvent(NavigationMenuUiEvent.Move(items.indexOf(hidden), divider))
        bar.handleUiEvent(NavigationMenuUiEvent.Save)
        // Pumping lets the save finish before the second view model reads the menu back.
        app.pump()

        val reloaded = app.activity.appComponent.navigationMenuViewModel()
        reloaded.handleUiEvent(NavigationMenuUiEvent.Load)
        val after = app.waitFor { reloaded.stateFlow.value.navigationMenuItems.takeIf { it.isNotEmpty() } }
        assertTrue("item ${hidden.id} listed after the divider: ${after.map { it.id }}",
            after.indexOfFirst { it.id == hidden.id } > after.indexOfFirst { it.id == -1 })
        assertEquals(false, after.first { it.id == hidden.id }.visible)
    }
}
