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
 * The notifications host's "new" action, type alarm (SOS): saving without units shows the editor's
 * own check and sends nothing; with a unit picked and a name typed it is created at the server and
 * listed among the templates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class NotificationEditorTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun newAlarmNotificationIsCreatedAndListed() {
        app = StartedApp.signedIn()
        val fleet = app.server.fleet
        val unit = synchronized(fleet) { fleet.units.values.first() }
        val before = app.serverNotifications().keys
        val host = app.openNotifications()
        val flow = app.newNotification(host, app.activity.getString(R.string.alarm_sos))
        val cantBeEmpty = app.activity.getString(R.string.cant_be_empty)

        app.doneShowsCantBeEmpty(flow.view)
        assertEquals(before, app.serverNotifications().keys)

        app.tap(flow.view, app.activity.getString(R.string.select_items))
        app.tap(flow.view, unit.name)
        app.tapBack(flow.view)
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { unit.name in it && cantBeEmpty !in it } }
        app.typeName(flow.view, "Panic button")
        app.tapDone(flow.view)

        val created = app.createdSince(before)
        assertEquals("Panic button", created["n"].asString)
        assertEquals(listOf(unit.id), created.getAsJsonArray("un").map { it.asLong })
        app.templateRow(host, "Panic button")
    }
}
