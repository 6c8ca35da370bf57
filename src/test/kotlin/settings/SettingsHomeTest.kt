package settings

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts
import com.jalberix.wialon_local_1504.R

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

        // a failed password change, handed back to the settings, stays shown as a snackbar
        settings.onUiEvent(SettingsEvent.ShowPasswordChangeStatus(false))
        val notChanged = app.activity.getString(R.string.settings_password_not_changed)
        app.waitFor { composeTexts(app.activity.window.decorView).takeIf { notChanged in it } }
        app.pump()
        assertTrue(notChanged in composeTexts(app.activity.window.decorView))
    }
}
