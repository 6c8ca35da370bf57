package maps

import app.mapsettings.MapSettingsController
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.core.Tile
import org.oscim.layers.tile.bitmap.BitmapTileLayer
import org.oscim.tiling.source.UrlTileSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Pt
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp
import start.tapComposeText
import androidx.compose.ui.platform.ViewRootForTest

/**
 * On a device without Play services the monitoring map is VTM's; the units stand on it as
 * markers at their positions, and the layer chosen in the map settings becomes the map's tile layer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class VtmMapLayersTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun unitsOnTheVtmMapAndItsLayerFromTheSettings() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // A layer the user can't choose (7, the render layer drawn over another) stored at the account: the app falls back to its own.
        fleet.account.props["m_ml"] = "7"
        fleet.units[2101] = Vehicle(2101, "Pickup 11 Ranger", "861010000", 7, "+4930", listOf(Pt(52.5163, 13.3777)), 0, 0, 60, null, 80.0, 9.0, 12.3, 5000.0)
        app.launchActivity().signIn()

        val monitoring = app.waitFor { app.content as? MonitoringController }
        val (_, map) = app.vtmMap(monitoring)

        // The units' markers on the map (the account doesn't group units), each at the unit's last position.
        val markers = app.waitFor(30) { unitMarkers(map).entries.associate { (m, ids) -> ids.single() to m }.takeIf { it.keys == fleet.units.keys } }
        val own = markers.getValue(2101)
        assertEquals(52.5163, own.geoPoint.latitude, 1e-6)
        assertEquals(13.3777, own.geoPoint.longitude, 1e-6)
        // The others drive on: each stands near where the server has it now.
        for ((id, m) in markers) {
            val pos = fleet.lastMessage(fleet.units[id]!!)!!["pos"].asJsonObject
            assertEquals(pos["y"].asDouble, m.geoPoint.latitude, 0.02)
            assertEquals(pos["x"].asDouble, m.geoPoint.longitude, 0.02)
        }

        // The app's own layer first: tiles from the server the app signed in to.
        val tile = Tile(8802, 5373, 14)
        fun tileUrls() = map.layers().filterIsInstance<BitmapTileLayer>().map { (it.tileSource as UrlTileSource).getTileUrl(tile) }
        val first = app.waitFor { tileUrls().takeIf { it.isNotEmpty() } }
        assertTrue(first.toString(), first.all { it.startsWith(app.server.url + "/gis_render/8802_5373_14/") })

        // The map's layers button opens the map settings; the layer row lists the layers; OpenStreetMap is chosen.
        monitoring.monitoringMapController.view!!.findViewById<android.view.View>(R.id.mapLayersButton)!!.performClick()
        val settings = app.waitFor { app.activity.router.backstack.lastOrNull()?.controller as? MapSettingsController }
        tap(settings.view, "Map layer")
        tap(settings.view, "OpenStreetMap")
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.pump()
        app.activity.onBackPressedDispatcher.onBackPressed()

        // Back on the map, its tile layer is OpenStreetMap's.
        app.waitFor { tileUrls().takeIf { it == listOf("https://a.tile.openstreetmap.org/14/8802/5373.png") } }
        // and the server keeps the choice in the account's settings.
        app.waitFor { fleet.account.props["m_ml"]?.takeIf { it == "5" } }

        // The settings opened again and the device rotated: the new view is made from the new activity, not the destroyed one.
        monitoring.monitoringMapController.view!!.findViewById<android.view.View>(R.id.mapLayersButton)!!.performClick()
        app.waitFor { (app.activity.router.backstack.lastOrNull()?.controller as? MapSettingsController)?.view }
        app.controller.recreate()
        val rotated = app.waitFor { (app.activity.router.backstack.lastOrNull()?.controller as? MapSettingsController)?.view }
        assertSame(app.activity, rotated.context)
    }

    /** Taps the Compose element showing [text] once laid out (Robolectric draws no frames, and Compose lays out on draw). */
    private fun tap(view: android.view.View?, text: String) {
        app.waitFor {
            roots(view).forEach { it.measureAndLayoutForTest() }
            tapComposeText(view, text).takeIf { it }
        }
        app.pump()
    }

    private fun roots(view: android.view.View?): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
