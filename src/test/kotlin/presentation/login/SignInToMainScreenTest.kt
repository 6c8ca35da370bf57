package presentation.login

import android.accounts.AccountManager
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import presentation.login.singleLogin.SingleLoginController
import start.AccountServiceShadow
import start.StartedApp
import ui.AppConfig

/** The app starts on the welcome screen and signs in through its OAuth page onto the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class SignInToMainScreenTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun firstStartSignsInThroughTheOAuthPageOntoTheMonitoringScreen() {
        app = StartedApp.launch()
        app.waitFor { app.top as? SingleLoginController }

        // The build's style sheet for the OAuth page, its address percent-encoded
        AppConfig.loginUrlCss = "https://cdn.example/login%20page.css"
        try {
            app.signIn()
        } finally {
            AppConfig.loginUrlCss = ""
        }

        assertTrue("main screen shows ${app.content}", app.content is MonitoringController)
        val accounts = AccountManager.get(app.activity).getAccountsByType(app.activity.getString(R.string.wialon_account_type))
        assertEquals(listOf("demo\\${app.server.url}"), accounts.map { it.name })
    }
}
