package notifications

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import notification.flow.NotificationFlowController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts
import app.geofence.ui.GeoFencesFragment as GeoFencesMenu

/**
 * From a geofence: the geofences menu's "create notification" on a geofence opens the geofence
 * notification editor with that geofence chosen (the account's first geofence shares its id with a
 * group: the editor names the geofence); with a name and a unit it is saved at the server watching that
 * geofence, and the app is back on the geofences screen. The map there is VTM's (no Play services here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class GeoFenceMenuNotificationTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun aNotificationMadeFromAGeofencesMenuWatchesThatGeofence() {
        app = StartedApp.signedIn()
        val fleet = app.server.fleet
        val (zoneId, zone) = synchronized(fleet) { fleet.account.zones.entries.first().let { it.key to it.value["n"].asString } }
        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(4)
        val menu = app.waitFor { app.content as? GeoFencesMenu }
        val group = synchronized(fleet) { fleet.account.zoneGroups[zoneId]!!["n"].asString }
        app.waitFor(30) { rowShowing(menu.view, group) } // the groups tab, shown first
        menu.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(0)!!.select()
        app.waitFor(30) { rowShowing(menu.view, zone) }.findViewById<View>(R.id.moreButton)!!.performClick()
        val popup = app.waitFor { ShadowPopupMenu.getLatestPopupMenu() }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemCreateNotification))

        val flow = app.waitFor { app.top as? NotificationFlowController }
        app.waitLaidOut(flow.view) { composeTexts(flow.view).takeIf { zone in it } }
        assertFalse(group in composeTexts(flow.view))

        val before = app.serverNotifications().keys
        val unit = synchronized(fleet) { fleet.units.values.first() }
        app.typeName(flow.view, "Left the yard")
        app.chooseUnit(flow.view, unit.name)
        app.tapDone(flow.view)

        val n = app.createdSince(before)
        assertEquals("Left the yard", n["n"].asString)
        assertEquals("${fleet.account.resourceId}_$zoneId", n.getAsJsonObject("trg").getAsJsonObject("p")["geozone_ids"].asString)
        assertEquals(listOf(unit.id), n.getAsJsonArray("un").map { it.asLong })
        app.waitFor { app.top.takeIf { it !is NotificationFlowController } }
        assertSame(menu, app.content)
        app.waitFor { rowShowing(menu.view, zone) }
    }
}
