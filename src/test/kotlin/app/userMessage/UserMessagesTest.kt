/*
 * Seeds the server's account with an extra notice dated a year back, signs in and opens the user
 * message graph. The welcome notice is checked through the view model's uiState. The old notice is
 * checked through the texts drawn in the window, where its date line must show a day and month
 * instead of Today.
 */
package app.userMessage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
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
import unitdetails.texts

/** The settings' user messages list the server's notice with its text. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class UserMessagesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun serverNoticeIsListedWithItsText() {
        // prepare instead of signedIn, so the server's data can be changed before the app starts
        // and signs in.
        app = StartedApp.prepare()
        // A notice of this calendar day a year ago, in the account's time zone (GMT+1)
        val lastYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00")).apply {
            // now() is in seconds, hence the multiplication by 1000 for Calendar's milliseconds
            // and the division by 1000 when the value is stored under t.
            timeInMillis = app.server.fleet.now() * 1000
            val day = get(Calendar.DAY_OF_YEAR)
            // Setting DAY_OF_YEAR again after stepping back a year keeps today's day number. For
            // example, day 61 stays 61, and that date is the one formatted below.
            add(Calendar.YEAR, -1)
            set(Calendar.DAY_OF_YEAR, day)
        }
        // The fleet is locked while its notice map changes, the same guard the other tests use for
        // fleet changes.
        synchronized(app.server.fleet) {
            // The body under d is itself a JSON object, serialized to a string.
            app.server.fleet.account.userNotices[2] = server.obj("id" to 2, "h" to "Old notice", "t" to lastYear.timeInMillis / 1000, "d" to server.obj("body" to "A year ago.").toString())
        }
        app.launchActivity().signIn()
        val nav = app.openSettingsRoute("graph_user_message")
        val messages = app.storedViewModel<UserMessageViewModel>(nav.getBackStackEntry("graph_user_message"))

        val notice = app.waitFor { messages.uiState.value.userMessages.firstOrNull { it.head == "Welcome" } }
        assertEquals("Your demo fleet is ready.", notice.body)

        // The year-old notice shows its date, not "Today"
        val day = SimpleDateFormat("d MMM", Locale.getDefault()).apply { timeZone = lastYear.timeZone }.format(lastYear.time)
        val shown = app.waitFor { texts(app.activity.window.decorView).takeIf { "Old notice" in it } }
        assertTrue("dates shown: $shown", shown.any { it.startsWith("$day ") } && shown.none { it.startsWith("Today") })
    }
}
