package app.geofence.group

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import pushes.PlayServicesShadow
import app.geofence.ui.GeoFencesFragment
import unitdetails.texts

/** A geofence group renamed on its details screen (opened from the groups tab) is saved on the server; its geofences row lists the geofences to choose from. */
@RunWith(RobolectricTestRunner::class)
// A device with Play services: the geofences screen's map is then Google's; VTM's native part can't load here.
@Config(shadows = [AccountServiceShadow::class, PlayServicesShadow::class])
class GeoFenceGroupDetailsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun renamedGroupReachesTheServer() {
        app = StartedApp.signedIn()
        val account = app.server.fleet.account
        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(4)
        val screen = app.waitFor { app.content as? GeoFencesFragment }
        val groups = app.waitFor { screen.childRouters.mapNotNull { it.backstack.firstOrNull()?.controller as? GeoFenceListFragment<*> }.firstOrNull() }
        val group = GeoFencesGroupModel(1, account.resourceId, "Own sites", "Depots and yards", listOf(1L), true, emptyList())

        app.activity.appComponent.navigator().openTabScreen(groups, group, null, false)
        val details = app.waitFor { app.top as? GeoFenceGroupFragment }
        val view = app.waitFor { details.view }
        // Each row names its value above it
        app.waitFor { texts(view).windowed(2).takeIf { it.containsAll(listOf(listOf("Name", "Own sites"), listOf("Description", "Depots and yards"))) } }
        details.onNameChanged("Own sites and yards")
        // The geofences row opens the account's geofences to choose from, counting the group's one; the done button closes them
        app.waitFor { view.findViewById<View>(R.id.geoFencesTextView)!!.takeIf { it.isShown } }.performClick()
        val list = view.findViewById<RecyclerView>(R.id.groupsRecycler)!!
        val zones = synchronized(app.server.fleet) { account.zones.values.map { it["n"].asString } }
        app.waitFor { (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown }
            .map { it.findViewById<TextView>(R.id.unitNameTextView)!!.text.toString() }.takeIf { it.containsAll(zones) } }
        view.findViewById<TextView>(R.id.counterTextView)!!.let { assertTrue(it.isShown); assertEquals("1", it.text.toString()) }
        view.findViewById<View>(R.id.saveButton)!!.performClick()
        view.findViewById<View>(R.id.saveButton)!!.performClick()

        val saved = app.waitFor { synchronized(app.server.fleet) { account.zoneGroups[1L]!!["n"].asString }.takeIf { it == "Own sites and yards" } }
        assertEquals("Own sites and yards", saved)
        assertEquals(listOf(1L), synchronized(app.server.fleet) { account.zoneGroups[1L]!!.getAsJsonArray("zns").map { it.asLong } })

        // A choice confirmed with the done button stays when the list is reopened and left with the back arrow
        app.waitFor { Unit.takeIf { app.top !is GeoFenceGroupFragment } }
        app.activity.appComponent.navigator().openTabScreen(groups, group, null, false)
        val again = app.waitFor { (app.top as? GeoFenceGroupFragment)?.takeIf { it !== details } }
        val againView = app.waitFor { again.view }
        val fencesRow = app.waitFor { againView.findViewById<View>(R.id.geoFencesTextView)!!.takeIf { it.isShown } }
        fencesRow.performClick()
        val againList = againView.findViewById<RecyclerView>(R.id.groupsRecycler)!!
        app.waitFor { (0 until againList.childCount).map { againList.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.unitNameTextView)!!.text.toString() == "City centre" } }.performClick()
        againView.findViewById<View>(R.id.saveButton)!!.performClick()
        fencesRow.performClick()
        app.pump()
        val toolbar = againView.findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        againView.findViewById<View>(R.id.saveButton)!!.performClick()
        app.waitFor { Unit.takeIf { app.top !is GeoFenceGroupFragment } }
        assertEquals(setOf(1L, 2L), synchronized(app.server.fleet) { account.zoneGroups[1L]!!.getAsJsonArray("zns").map { it.asLong }.toSet() })
    }
}
