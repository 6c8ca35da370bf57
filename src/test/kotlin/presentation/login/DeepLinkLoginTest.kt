package presentation.login

import android.content.Intent
import android.net.Uri
import app.main.RootController
import com.jalberix.wialon.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * A deep link auth?authHash=... started into MainActivity signs in with the server's hash onto the main screen,
 * which stays when the app comes back from the background.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class DeepLinkLoginTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun authHashLinkOpensTheMainScreenWithANewServerSession() {
        app = StartedApp.prepare()
        val hash = app.server.issueAuthHash()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("${app.server.url}/auth?authHash=$hash"))
        app.controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()

        app.waitFor(40) { app.content }

        assertTrue("on top: ${app.top}", app.top is RootController)
        assertFalse("hash used up", hash in app.server.fleet.authHashes)
        assertEquals(1, app.server.fleet.sessions.size)

        // To the background and back: the used-up link does not restart the sign-in
        val main = app.top
        app.controller.pause().stop().restart().start().resume()
        app.pump()
        assertSame(main, app.top)
    }
}
