package notifications

import notification.flow.NotificationFlowController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * Editing a template: a tap on a template in the notifications host's list opens its editor with its values; saving
 * it with the name emptied shows the editor's own check and changes nothing at the server; with a new
 * name the server's notification is changed (no new one made).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NotificationEditTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun anEditFromTheTemplatesListChangesItAtTheServer() {
        app = StartedApp.signedIn()
        val before = app.serverNotifications()
        val (id, speeding) = before.entries.first { it.value.getAsJsonObject("trg")["t"].asString == "speed" }
        val host = app.openNotifications()
        app.templateRow(host, speeding["n"].asString).performClick()
        val editor = app.waitFor { app.top as? NotificationFlowController }
        app.waitLaidOut(editor.view) { nameField(editor.view)?.takeIf { it == speeding["n"].asString } }

        app.typeName(editor.view, "")
        app.doneShowsCantBeEmpty(editor.view)
        assertEquals(before, app.serverNotifications())

        app.typeName(editor.view, "Speeding in town")
        app.tapDone(editor.view)
        app.waitFor { app.serverNotifications()[id]?.takeIf { it["n"].asString == "Speeding in town" } }
        assertEquals(before.keys, app.serverNotifications().keys)
        assertEquals("speed", app.serverNotifications()[id]!!.getAsJsonObject("trg")["t"].asString)
    }
}
