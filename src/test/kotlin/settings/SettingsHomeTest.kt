package settings

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** The menu's settings item shows the settings home with the signed-in user from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class SettingsHomeTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun settingsItemShowsTheSettingsHomeWithTheServersUser() {
        app = StartedApp.signedIn()

        val nav = app.openSettingsTab().routes(app)

        assertEquals("screen_settings", app.waitFor { nav.currentDestination?.route })
        val settings = app.storedViewModel<SettingsViewModel>()
        assertEquals(app.server.fleet.account.name, app.waitFor { settings.uiStateFlow.value.username.takeIf { it.isNotEmpty() } })
    }
}
