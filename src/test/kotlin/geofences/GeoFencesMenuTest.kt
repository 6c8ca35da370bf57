/*
 * Signs in, opens the geofences section as item 4 of the navigation panel, and waits for the
 * server's zone group names to appear in the host view. Through the popup on the "Customers" group
 * row, the test makes the group visible and then deletes it. Both steps are checked through the
 * account's "znsvlist" property, where bit 2 of zone 3's entry is set and then cleared. The test
 * then selects tab 0, waits for each geofence's row, and checks the empty-state text for a search
 * that matches nothing.
 */
package geofences

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.geofence.group.GeoFenceListFragment
import app.geofence.ui.GeoFencesFragment
import com.google.gson.JsonParser
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import notifications.rowShowing
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import pushes.PlayServicesShadow
import start.AccountServiceShadow
import start.StartedApp

/** The geofences menu lists the server's geofence groups and geofences beside the map; a search that finds none says so; a deleted group's geofences are no longer shown on the map. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class, PlayServicesShadow::class])
class GeoFencesMenuTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun groupsAndGeofencesListTheServersZones() {
        app = StartedApp.signedIn()
        val account = app.server.fleet.account

        // Item 4 of the panel opens the geofences section.
        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(4)
        val host = app.waitFor { app.content as? GeoFencesFragment }
        val groups = synchronized(app.server.fleet) { account.zoneGroups.values.map { it["n"].asString } }
        // containsAll rather than equality, since the host also shows titles and other text.
        app.waitFor(30) { texts(host.view).takeIf { it.containsAll(groups) } }

        // A group shown on the map, then deleted, from its row's menu: its geofence is no longer shown in the groups mode
        val list = host.childRouters.mapNotNull { it.backstack.firstOrNull()?.controller as? GeoFenceListFragment<*> }.first()
        // Parses the property as JSON and reads the entry keyed "${resourceId}_3" in its "e"
        // object for zone 3. The result is 0 when the property, the object or the key is absent,
        // so a removed entry also reads as cleared.
        fun groupsModeFlags(zone: Long) = synchronized(app.server.fleet) { account.props["znsvlist"] }
            ?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject("e")?.get("${account.resourceId}_$zone")?.asInt } ?: 0
        // Taps the row's more button, then calls the latest popup's click listener directly with
        // the item, after asserting that the item is visible.
        fun customersMenu(itemId: Int) {
            app.waitFor(30) { rowShowing(list.view, "Customers") }.findViewById<View>(R.id.moreButton)!!.performClick()
            val popup = app.waitFor { ShadowPopupMenu.getLatestPopupMenu() }
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId).also { assertTrue(it.isVisible) })
        }
        customersMenu(R.id.itemMakeVisibility)
        // (flags and 2) != 0, since infix and binds tighter than !=: the visibility item sets bit
        // 2.
        app.waitFor { (groupsModeFlags(3) and 2 != 0).takeIf { it } }
        customersMenu(R.id.itemDelete)
        // Deletion asks for confirmation, which the positive button gives.
        app.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The group is stored under key 2 in zoneGroups, and its removal there shows the server
        // applied the delete.
        app.waitFor { synchronized(app.server.fleet) { (2L !in account.zoneGroups).takeIf { it } } }
        // Deleting the group must also clear its geofence's flag.
        app.waitFor { (groupsModeFlags(3) and 2 == 0).takeIf { it } }

        // Tab 0 lists the geofences themselves.
        host.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(0)!!.select()
        val zones = synchronized(app.server.fleet) { account.zones.values.map { it["n"].asString } }
        // Each zone's row is waited for separately, with the longer wait of 30.
        zones.forEach { zone -> app.waitFor<View>(30) { rowShowing(host.view, zone) } }

        // A search that matches no geofence says so
        host.view!!.findViewById<SearchView>(R.id.searchView)!!.setText("Tegel airport")
        val empty = host.view!!.findViewById<TextView>(R.id.noGeofencesFoundTextView)!!
        // isShown is true only when the view and all its ancestors are visible.
        app.waitFor { empty.takeIf { it.isShown } }
        assertEquals("Nothing found", empty.text.toString())
    }

    /**
     * Unlike a visibility-aware walk, this collects every TextView, hidden or not, depth-first.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
