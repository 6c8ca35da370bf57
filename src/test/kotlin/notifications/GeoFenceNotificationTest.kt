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
 * A geofence notification from the host's "new" action: saved with units but no geofences, the
 * geofence editor's own check shows and nothing is sent; a geofence chosen from the account's list
 * (geofence/selection) is what the server's new notification watches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class GeoFenceNotificationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun aGeofenceNotificationNeedsItsGeofencesChosenFromTheAccountsList() {
        app = StartedApp.signedIn()
        val before = app.serverNotifications().keys
        val (zoneId, zone) = synchronized(app.server.fleet) { app.server.fleet.account.zones.entries.last().let { it.key to it.value["n"].asString } }
        val flow = app.newNotification(app.openNotifications(), app.activity.getString(R.string.notification_geofences_name))
        app.chooseUnit(flow.view, synchronized(app.server.fleet) { app.server.fleet.units.values.first().name })

        app.doneShowsCantBeEmpty(flow.view)
        assertEquals(before, app.serverNotifications().keys)

        app.tapShowing(flow.view, app.activity.getString(R.string.geofences), app.activity.getString(R.string.select_items))
        app.tap(flow.view, zone)
        app.tapBack(flow.view)
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { zone in it && app.activity.getString(R.string.cant_be_empty) !in it } }
        app.tapDone(flow.view)

        val n = app.createdSince(before)
        assertEquals("geozone", n.getAsJsonObject("trg")["t"].asString)
        assertEquals("${app.server.fleet.account.resourceId}_$zoneId", n.getAsJsonObject("trg").getAsJsonObject("p")["geozone_ids"].asString)
    }
}
