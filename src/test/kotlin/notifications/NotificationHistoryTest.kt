/*
 * Seeds the server's fleet with one speed notification for unit 2002, signs in, opens the
 * notifications host from the navigation menu and checks the history screen against what the
 * server recorded. Each read or write of the fleet holds the fleet's monitor. The test then
 * narrows the history with the type filter dialog and feeds a push of an unknown name through
 * FirebasePushService. It checks that the filter now offers that name and that the rows stay on
 * the chosen one. Last, a tap on a row opens the message's details.
 */
package notifications

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.notification2.NotificationController
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.jalberix.wialon.pushes.FirebasePushService
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AccountServiceShadow
import start.StartedApp
import app.notifications5.NotificationsFragment as NotificationsHost

/**
 * The notifications menu opens on the history, which shows the alarms the server recorded (ours too);
 * under the page's title; its type filter offers all notifications first, and a message opens its details
 * on the map (VTM's).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class NotificationHistoryTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun historyShowsTheServersNotificationMessages() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        synchronized(fleet) {
            // The trigger's 40 matches the 40 km/h in the message template below.
            val trigger = JsonParser.parseString("""{"t":"speed","p":{"min_speed":0,"max_speed":40}}""").asJsonObject
            fleet.notification(3, "Over forty", "%UNIT% passed 40 km/h", listOf(2002), trigger)
            fleet.account.checkedTo[3] = fleet.anchor
        }
        // Expected text of a row: the %UNIT% placeholder in the template is replaced by unit
        // 2002's name.
        val ours = fleet.units[2002]!!.name + " passed 40 km/h"
        app.launchActivity().signIn()

        // Menu index 3 must lead to the notifications host, which the next wait casts to.
        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(3)
        val host = app.waitFor { app.content as? NotificationsHost }
        // The history is the top of the host's child router; the safe casts yield null until it is
        // pushed, so waitFor keeps retrying.
        val history = app.waitFor { host.childRouter?.backstack?.lastOrNull()?.controller as? NotificationsFragment }
        assertEquals(app.activity.getString(R.string.notifications), host.view!!.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertFalse(host.view!!.findViewById<View>(R.id.deleteSelected)!!.isShown)

        // The server's recorded texts are read again on each try, and the wait passes once any
        // shown text is among them; takeIf turns an empty match into null so the wait goes on.
        app.waitFor(30) {
            val recorded = synchronized(app.server.fleet) { app.server.fleet.account.messages.map { it.getAsJsonObject("p")["text"].asString }.toSet() }
            texts(history.view).filter { it in recorded }.takeIf { it.isNotEmpty() }
        }

        history.view!!.findViewById<View>(R.id.filterNotificationHistoryByName)!!.performClick()
        val filter = app.waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        val list = filter.listView
        // Row 0 of the dialog's list must render exactly one text, the "all notifications" label.
        assertEquals(app.activity.getString(R.string.all_notifications), texts(list.adapter.getView(0, null, list)).single())
        // first() throws if "Over forty" is missing from the adapter, which fails the test there.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == "Over forty" }, 0)
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitFor<View> { rowShowing(history.view, ours) }

        // A push of a name the server's list lacks comes while "Over forty" is chosen: the list keeps to "Over forty"
        val service = Robolectric.buildService(FirebasePushService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("0@fcm.googleapis.com").setData(mapOf("msg" to
            """{"t":"Truck 1 parked","cp":{"un":"${fleet.account.name}","ui":${fleet.account.id},"uh":${app.server.url.hashCode()}},"p":{"nf":"Parked","uid":2001,"unm":"Truck 1"}}""")).build())
        app.pump()
        // the filter offers the new name once it has come
        history.view!!.findViewById<View>(R.id.filterNotificationHistoryByName)!!.performClick()
        // The earlier filter dialog may still be the latest one; isShowing skips it until the new
        // one is up.
        val again = app.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // The new name must appear exactly once, not duplicated.
        assertEquals(1, (0 until again.listView.adapter.count).count { again.listView.adapter.getItem(it) == "Parked" })
        // Dismissed without a choice, so "Over forty" stays selected.
        again.dismiss()
        val rows = history.view!!.findViewById<ViewGroup>(R.id.notificationHistory)!!
        // Set of every row's template name; an empty list would give an empty set and fail too.
        assertEquals(setOf("Over forty"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.notificationTemplateName)!!.text.toString() }.toSet())

        app.waitFor<View> { rowShowing(history.view, ours) }.performClick()
        val details = app.waitFor { app.top as? NotificationController }
        val sheet = details.view!!.findViewById<View>(R.id.bottomSheet)!!
        app.waitFor { sheet.findViewById<TextView>(R.id.messageTextView)?.takeIf { it.isShown && it.text.toString() == ours } }
    }

    /**
     * Collects texts depth-first in child order; TextView subclasses count too, and null or other
     * views add nothing.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
