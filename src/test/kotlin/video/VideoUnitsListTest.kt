/*
 * Starts the app against the test server with a camera added to the truck (unit 2001), signs in,
 * and opens the video menu, item 8 of the navigation panel. The expected names come from the
 * server's fleet, filtered on its video flag, and are checked against the rows the list lays out.
 * The same SearchView first takes a query that matches nothing, then one that matches only the
 * van. The order matters: the row tapped at the end is the one left after the second search, and
 * that tap must put the van's video screen on top.
 */
package video

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.pelveto.UnitVideoFragment
import app.welmerix.VideoUnitsFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** The video menu lists the units with cameras; choosing one opens its video screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class VideoUnitsListTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun videoMenuListsTheUnitsWithCamerasAndOpensOne() {
        app = StartedApp.prepare()
        // A camera fitted to the truck as well
        app.server.fleet.units[2001]!!.videoSettings = JsonArray().apply {
            add(JsonObject().apply { addProperty("channel", 1); addProperty("flags", 1); addProperty("name", "Front") })
        }
        app.launchActivity().signIn()

        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(8)
        val screen = app.waitFor { app.content as? VideoUnitsFragment }
        val list = screen.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        // Sorted, and the rows sorted too before comparing, so the list's own order is not part of
        // the check.
        val withCameras = app.server.fleet.units.values.filter { it.video }.map { it.name }.sorted()
        assertEquals(listOf("Truck 01 Volvo FH", "Van 03 Vito"), withCameras)
        app.waitFor(30) { rowNames(list).takeIf { it.sorted() == withCameras } }

        // A search that matches no unit shows the empty text
        val search = screen.view!!.findViewById<SearchView>(R.id.searchView)!!
        search.setText("Tractor")
        // An empty row list alone would also hold before the list redraws, so the empty text is
        // checked after it.
        app.waitFor { rowNames(list).isEmpty().takeIf { it } }
        val empty = screen.view!!.findViewById<TextView>(R.id.noUnitsTextView)!!
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No units with video found", empty.text.toString())
        search.setText("Vito")
        // Returns the first child only once the rows are exactly the van, so the tap below lands
        // on its row.
        val row = app.waitFor { list.getChildAt(0)?.takeIf { rowNames(list) == listOf("Van 03 Vito") } }

        row.performClick()
        val video = app.waitFor { app.top as? UnitVideoFragment }
        // The toolbar title shows which unit the screen opened for.
        app.waitFor { video.view?.findViewById<Toolbar>(R.id.toolbar)?.title?.takeIf { it == "Van 03 Vito" } }
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not every item its adapter
     * holds.
     */
    private fun rowNames(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.unitNameTextView)!!.text.toString() }
}
