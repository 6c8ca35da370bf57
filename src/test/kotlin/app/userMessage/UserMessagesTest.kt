package app.userMessage

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.openSettingsRoute
import settings.storedViewModel
import start.AccountServiceShadow
import start.StartedApp

/** J49: the settings' user messages list the server's notice with its text. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UserMessagesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun serverNoticeIsListedWithItsText() {
        app = StartedApp.signedIn()
        val nav = app.openSettingsRoute("graph_user_message")
        val messages = app.storedViewModel<UserMessageViewModel>(nav.getBackStackEntry("graph_user_message"))

        val notice = app.waitFor { messages.uiState.value.userMessages.firstOrNull { it.head == "Welcome" } }
        assertEquals("Your demo fleet is ready.", notice.body)
    }
}
