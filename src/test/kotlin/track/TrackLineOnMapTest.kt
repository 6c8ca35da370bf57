package track

import app.map.MapController
import app.map.vtm.VtmMapController
import com.bluelinelabs.conductor.Controller
import com.jalberix.vtm.TextureMapView
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.core.Tile
import org.oscim.layers.tile.bitmap.BitmapTileLayer
import org.oscim.tiling.source.UrlTileSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * On a device without Play services: the player's map is VTM's, and the track the server drew
 * into the session (its messages layer for the unit and interval) is on it as the session's render layer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class TrackLineOnMapTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun builtTrackIsOnThePlayersVtmMap() {
        app = StartedApp.signedIn()
        val unit = app.server.fleet.units.values.first()
        val player = app.buildYesterdaysTrack(unit.id)

        // The player's map, VTM's, once made.
        fun children(c: Controller) = c.childRouters.flatMap { it.backstack }.map { it.controller }
        val map = app.waitFor(30) { children(player).filterIsInstance<MapController>().firstOrNull() }
        val vtm = app.waitFor(30) { children(map).filterIsInstance<VtmMapController>().firstOrNull() }
        val view = app.waitFor { vtm.view?.findViewById<TextureMapView>(R.id.mapView)?.mapDelegate }

        // The session the server drew the unit's track into, and its render layer on the map.
        val session = app.waitFor(30) { synchronized(app.server.fleet) { app.server.fleet.sessions.values.firstOrNull { s -> s.layers.values.any { it.has("unit") && it["unit"].asLong == unit.id } } } }
        val tile = Tile(8802, 5373, 14)
        app.waitFor(30) {
            view.layers().filterIsInstance<BitmapTileLayer>().map { (it.tileSource as UrlTileSource).getTileUrl(tile) }
                .firstOrNull { it.startsWith(app.server.url) && "/avl_render/8802_5373_" in it && it.endsWith("/${session.sid}.png") }
        }
    }
}
