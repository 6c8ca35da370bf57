package notifications

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import app.notifications5.NotificationsFragment as NotificationsHost

/** J37: the notifications menu opens on the history, which shows the alarms the server recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NotificationHistoryTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun historyShowsTheServersNotificationMessages() {
        app = StartedApp.signedIn()

        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(3)
        val host = app.waitFor { app.content as? NotificationsHost }
        val history = app.waitFor { host.childRouter?.backstack?.lastOrNull()?.controller as? NotificationsFragment }

        app.waitFor(30) {
            val recorded = synchronized(app.server.fleet) { app.server.fleet.account.messages.map { it.getAsJsonObject("p")["text"].asString }.toSet() }
            texts(history.view).filter { it in recorded }.takeIf { it.isNotEmpty() }
        }
    }

    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
