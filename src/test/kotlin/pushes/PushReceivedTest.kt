package pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.jalberix.wialon.pushes.FirebasePushService
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import app.notifications5.NotificationsFragment as NotificationsHost
import notifications.NotificationsFragment as NotificationHistory
import notifications.rowShowing
import app.notification.NotificationFragment as NotificationDetails

/**
 * FCM hands a push to the app's messaging service; the app saves it and shows it under the account's
 * user name with the message's text, and a tap opens the notification history filtered by the push's
 * notification, whose name the filter button shows; there the push's message, which has no position,
 * opens its details as text. A push for another user is not shown. (The server stamps a push with the
 * address hash the device registered with.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class PushReceivedTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun pushIsShownAndOpensTheHistory() {
        app = StartedApp.signedIn()
        val account = app.server.fleet.account

        // FCM's part: the service of the manifest gets the message as a RemoteMessage
        val service = Robolectric.buildService(FirebasePushService::class.java).create().get()
        val manager = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.onMessageReceived(push(account.id + 1, "someone", "Speeding", "Van 2 exceeded 90 km/h"))
        // Nor one without the user's id or the unit's, which its payload may leave out
        service.onMessageReceived(push(null, "someone", "Speeding", "Van 3 exceeded 90 km/h", unitId = null))
        app.pump()
        assertEquals(0, shadowOf(manager).allNotifications.size)

        service.onMessageReceived(push(account.id, account.name, "Speeding", "Truck 1 exceeded 90 km/h"))
        val shown = app.waitFor { shadowOf(manager).allNotifications.singleOrNull() }
        assertEquals(account.name, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Truck 1 exceeded 90 km/h", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The user taps it: the system hands its intent to the running activity
        app.controller.newIntent(shadowOf(shown.contentIntent).savedIntent)
        val host = app.waitFor { app.content as? NotificationsHost }
        val history = app.waitFor { host.childRouter?.backstack?.lastOrNull()?.controller as? NotificationHistory }
        app.waitFor { history.view?.findViewById<MaterialButton>(R.id.filterNotificationHistoryByName)?.text?.toString()?.takeIf { it == "Speeding" } }

        // The push's message has no position: its details open as text
        app.waitFor<View> { rowShowing(history.view, "Truck 1 exceeded 90 km/h") }.performClick()
        val details = app.waitFor { app.top as? NotificationDetails }
        val fields = details.view!!.findViewById<View>(R.id.constraint)!!
        app.waitFor { fields.findViewById<TextView>(R.id.messageTextView)?.takeIf { it.isShown && it.text.toString() == "Truck 1 exceeded 90 km/h" } }
    }

    private fun push(userId: Long?, user: String, name: String, text: String, urlHash: Int = app.server.url.hashCode(), unitId: Long? = 2001): RemoteMessage {
        val msg = JsonObject().apply {
            addProperty("t", text)
            add("cp", JsonObject().apply { addProperty("un", user); userId?.let { addProperty("ui", it) }; addProperty("uh", urlHash) })
            add("p", JsonObject().apply { addProperty("nf", name); unitId?.let { addProperty("uid", it) }; addProperty("unm", "Truck 1") })
        }
        return RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(mapOf("msg" to msg.toString())).build()
    }
}
