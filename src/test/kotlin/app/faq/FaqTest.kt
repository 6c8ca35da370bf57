/*
 * Starts a signed-in app and opens the FAQ route in settings. It then waits on that route's view
 * model until loading ends with at least one real question, and checks the support mail link.
 */
package app.faq

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.openSettingsRoute
import settings.storedViewModel
import start.AccountServiceShadow
import start.StartedApp

/** The settings' FAQ lists the app's questions and prepares a support mail naming the signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class FaqTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun faqShowsQuestionsAndASupportMailForTheUser() {
        app = StartedApp.signedIn()
        val nav = app.openSettingsRoute("graph_faq")
        val faq = app.storedViewModel<FaqViewModel>(nav.getBackStackEntry("graph_faq"))

        // Entries with id -1 are not counted, so the wait ends only once an entry with another id
        // has loaded.
        val state = app.waitFor { faq.uiState.value.takeIf { !it.loading && it.faq.any { q -> q.id != -1 } } }
        assertTrue("support mail ${state.emailUri}", state.emailUri.startsWith("mailto:") && "demo" in android.net.Uri.decode(state.emailUri))
    }
}
