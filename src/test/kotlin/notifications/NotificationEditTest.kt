package notifications

import com.google.gson.JsonObject
import com.jalberix.wialon_local_1504.R
import notification.flow.NotificationFlowController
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
 * J38's edit: a tap on a template in the notifications host's list opens its editor with its values; saving
 * it with the name emptied shows the editor's own check and changes nothing at the server; with a new
 * name the server's notification is changed (no new one made).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NotificationEditTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun notifications(): Map<Long, JsonObject> = synchronized(app.server.fleet) { app.server.fleet.account.notifications.mapValues { it.value.deepCopy() } }

    @Test
    fun anEditFromTheTemplatesListChangesItAtTheServer() {
        app = StartedApp.signedIn()
        val before = notifications()
        val (id, speeding) = before.entries.first { it.value.getAsJsonObject("trg")["t"].asString == "speed" }
        val host = app.openNotifications()
        app.templateRow(host, speeding["n"].asString).performClick()
        val editor = app.waitFor { app.top as? NotificationFlowController }
        app.waitLaidOut(editor.view) { nameField(editor.view)?.takeIf { it == speeding["n"].asString } }

        app.typeName(editor.view, "")
        app.tapDone(editor.view)
        app.waitLaidOut(editor.view) { composeTexts(editor.view).takeIf { app.activity.getString(R.string.cant_be_empty) in it } }
        assertEquals(before, notifications())

        app.typeName(editor.view, "Speeding in town")
        app.tapDone(editor.view)
        app.waitFor { notifications()[id]?.takeIf { it["n"].asString == "Speeding in town" } }
        assertEquals(before.keys, notifications().keys)
        assertEquals("speed", notifications()[id]!!.getAsJsonObject("trg")["t"].asString)
    }
}
