package notifications

import com.google.gson.JsonObject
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
 * J38, a geofence notification from the host's "new" action: saved with units but no geofences, the
 * geofence editor's own check shows and nothing is sent; a geofence chosen from the account's list
 * (geofence/selection) is what the server's new notification watches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class GeoFenceNotificationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    private fun notifications(): Map<Long, JsonObject> = synchronized(app.server.fleet) { app.server.fleet.account.notifications.mapValues { it.value.deepCopy() } }

    @Test
    fun aGeofenceNotificationNeedsItsGeofencesChosenFromTheAccountsList() {
        app = StartedApp.signedIn()
        val before = notifications().keys
        val (zoneId, zone) = synchronized(app.server.fleet) { app.server.fleet.account.zones.entries.last().let { it.key to it.value["n"].asString } }
        val flow = app.newNotification(app.openNotifications(), app.activity.getString(R.string.notification_geofences_name))
        val selectItems = app.activity.getString(R.string.select_items)
        val cantBeEmpty = app.activity.getString(R.string.cant_be_empty)
        app.tapShowing(flow.view, app.activity.getString(R.string.navigation_objects), selectItems)
        app.tap(flow.view, synchronized(app.server.fleet) { app.server.fleet.units.values.first().name })
        app.tapBack(flow.view)

        app.tapDone(flow.view)
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { cantBeEmpty in it } }
        assertEquals(before, notifications().keys)

        app.tapShowing(flow.view, app.activity.getString(R.string.geofences), selectItems)
        app.tap(flow.view, zone)
        app.tapBack(flow.view)
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { zone in it && cantBeEmpty !in it } }
        app.tapDone(flow.view)

        val n = app.waitFor { notifications().values.singleOrNull { it["id"].asLong !in before } }
        assertEquals("geozone", n.getAsJsonObject("trg")["t"].asString)
        assertEquals("${app.server.fleet.account.resourceId}_$zoneId", n.getAsJsonObject("trg").getAsJsonObject("p")["geozone_ids"].asString)
    }
}
