package web

import android.content.Intent
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import ui.AppConfig

/**
 * J50: a custom menu item that the build's settings mark as an external link opens its address
 * outside the app (with the scheme the address lacks), and the main screen keeps its page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class ExternalWebLinkTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun startWithCustomItem(title: String, address: String, external: Boolean?): StartedApp {
        val app = StartedApp.prepare()
        AppConfig.value = listOfNotNull("\"$title\"", "\"$address\"", external?.let { "{\"is_external_link\": $it}" }).joinToString(",", "[", "]")
        AppConfig.navigationMenuSettings = "[{\"monitoring\": {\"hidden\": false, \"available\": true}}, " +
            "{\"custom\": {\"hidden\": false, \"available\": true}}, {\"tracks\": {\"hidden\": false, \"available\": true}}]"
        return app.launchActivity().signIn()
    }

    private fun menu() = app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!

    @Test
    fun externalItemOpensItsAddressOutsideTheAppWithASchemeAdded() {
        app = startWithCustomItem("Portal", "portal.example.org/fleet", true)
        val before = app.content

        menu().selectItem(7)

        val opened = app.waitFor { shadowOf(app.activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://portal.example.org/fleet", opened.dataString)
        app.pump()
        assertFalse(app.content is WebFragment)
        assertEquals(before, app.content)
    }
}
