package app.notifications5

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import app.notifications3.NotificationsFragment as TemplatesController

/** J36: the notifications menu's templates tab lists the account's notifications from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NotificationTemplatesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun templatesTabListsTheServersNotifications() {
        app = StartedApp.signedIn()

        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(3)
        val host = app.waitFor { app.content as? NotificationsFragment }
        app.waitFor { host.view }!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()

        val templates = app.waitFor { host.childRouter?.backstack?.lastOrNull()?.controller as? TemplatesController }
        app.waitFor { texts(templates.view).takeIf { it.containsAll(listOf("Speeding", "Depot entry")) } }
    }

    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
