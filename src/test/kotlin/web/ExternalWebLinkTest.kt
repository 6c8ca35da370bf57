package web

import android.content.Intent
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

/**
 * A custom menu item that the build's settings mark as an external link opens its address
 * outside the app (with the scheme the address lacks), and the main screen keeps its page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class ExternalWebLinkTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun externalItemOpensItsAddressOutsideTheAppWithASchemeAdded() {
        app = startWithCustomItem("Portal", "portal.example.org/fleet", true)
        val before = app.content

        app.menu().selectItem(7)

        val opened = app.waitFor { shadowOf(app.activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://portal.example.org/fleet", opened.dataString)
        app.pump()
        assertFalse(app.content is WebFragment)
        assertEquals(before, app.content)
    }
}
