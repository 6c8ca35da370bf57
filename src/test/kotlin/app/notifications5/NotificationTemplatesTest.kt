/*
 * Adds thirteen speed notifications to the test server before sign-in, opens the notifications
 * section from the navigation panel, switches to the templates tab and waits for the server's
 * names to show. It then selects all, narrows the list with a search and deletes. The check is
 * that deletion covers the whole selection, not only the rows the search left visible.
 */
package app.notifications5

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AccountServiceShadow
import start.StartedApp
import notifications.serverNotifications
import app.notifications3.NotificationsFragment as TemplatesController

/** The notifications menu's templates tab lists the account's notifications from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NotificationTemplatesTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun templatesTabListsTheServersNotifications() {
        app = StartedApp.prepare()
        // 13 more, so the list holds 15 and shows its search field
        synchronized(app.server.fleet) {
            // Every added notification shares this one parsed trigger object.
            val trigger = JsonParser.parseString("""{"t":"speed","p":{"min_speed":0,"max_speed":90}}""").asJsonObject
            (3L..15L).forEach { app.server.fleet.notification(it, "Zone speed $it", "%UNIT% fast", listOf(2002), trigger) }
        }
        app.launchActivity().signIn()

        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(3)
        val host = app.waitFor { app.content as? NotificationsFragment }
        // Tab index 1 is the templates tab; once selected, the host's child router holds the
        // templates controller.
        app.waitFor { host.view }!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()

        val templates = app.waitFor { host.childRouter?.backstack?.lastOrNull()?.controller as? TemplatesController }
        app.waitFor { texts(templates.view).takeIf { it.containsAll(listOf("Speeding", "Depot entry")) } }

        // All selected, then a search hides most of them: deleting the selection deletes all 15
        host.view!!.findViewById<View>(R.id.selectForDeletion)!!.performClick()
        host.view!!.findViewById<CheckBox>(R.id.selectAll)!!.performClick()
        // The selection count shows on the host, not on the templates list, and must reach 15
        // before the search hides rows.
        app.waitFor { host.view!!.findViewById<TextView>(R.id.selectedCount)!!.text.toString().takeIf { it == "15" } }
        templates.view!!.findViewById<EditText>(R.id.searchField)!!.setText("Depot")
        app.waitFor { texts(templates.view).takeIf { "Depot entry" in it && "Speeding" !in it } }
        host.view!!.findViewById<View>(R.id.deleteSelected)!!.performClick()
        val confirm = app.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as? AlertDialog }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE)!!.performClick()
        // First wait for the server to lose some notifications, then pump so the remaining deletes
        // finish before the check that none is left.
        app.waitFor { app.serverNotifications().takeIf { it.size < 15 } }
        app.pump()
        assertEquals(emptySet<Long>(), app.serverNotifications().keys)
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order; other views
     * add nothing, and null gives an empty list.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
