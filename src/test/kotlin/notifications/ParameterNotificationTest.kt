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
 * A "parameter in a message" notification from the host's "new" action: saved without a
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
        val before = app.serverNotifications().keys
        val unit = synchronized(fleet) { fleet.units.values.first() }
        val flow = app.newNotification(app.openNotifications(), app.activity.getString(R.string.notification_param_in_msg_name))
        app.chooseUnit(flow.view, unit.name)

        app.doneShowsCantBeEmpty(flow.view)
        assertEquals(before, app.serverNotifications().keys)

        app.tapShowing(flow.view, app.activity.getString(R.string.parameter), app.activity.getString(R.string.select_parameter))
        app.tap(flow.view, "pwr_ext")
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { "pwr_ext" in it && app.activity.getString(R.string.cant_be_empty) !in it } }
        app.tapDone(flow.view)

        val n = app.createdSince(before)
        assertEquals("msg_param", n.getAsJsonObject("trg")["t"].asString)
        assertEquals("pwr_ext", n.getAsJsonObject("trg").getAsJsonObject("p")["param"].asString)
        assertEquals(listOf(unit.id), n.getAsJsonArray("un").map { it.asLong })
    }
}
