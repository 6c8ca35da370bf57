package notifications

import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts

/**
 * J38, a "parameter in a message" notification from the host's "new" action: saved without a
 * parameter, the editor's own check shows and nothing is sent; the parameter is picked from those the
 * chosen unit's messages carry (garveTro), and the server's new notification watches it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class ParameterNotificationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun aParameterNotificationWatchesTheParameterPickedFromTheUnitsMessages() {
        app = StartedApp.signedIn()
        val fleet = app.server.fleet
        val before = synchronized(fleet) { fleet.account.notifications.keys.toSet() }
        val unit = synchronized(fleet) { fleet.units.values.first() }
        val flow = app.newNotification(app.openNotifications(), app.activity.getString(R.string.notification_param_in_msg_name))
        app.tapShowing(flow.view, app.activity.getString(R.string.navigation_objects), app.activity.getString(R.string.select_items))
        app.tap(flow.view, unit.name)
        app.tapBack(flow.view)

        app.tapDone(flow.view)
        val cantBeEmpty = app.activity.getString(R.string.cant_be_empty)
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { cantBeEmpty in it } }
        assertEquals(before, synchronized(fleet) { fleet.account.notifications.keys.toSet() })

        app.tapShowing(flow.view, app.activity.getString(R.string.parameter), app.activity.getString(R.string.select_parameter))
        app.tap(flow.view, "pwr_ext")
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { "pwr_ext" in it && cantBeEmpty !in it } }
        app.tapDone(flow.view)

        val n = app.waitFor { synchronized(fleet) { fleet.account.notifications.values.singleOrNull { it["id"].asLong !in before }?.deepCopy() } }
        assertEquals("msg_param", n.getAsJsonObject("trg")["t"].asString)
        assertEquals("pwr_ext", n.getAsJsonObject("trg").getAsJsonObject("p")["param"].asString)
        assertEquals(listOf(unit.id), n.getAsJsonArray("un").map { it.asLong })
    }
}
