package maps

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import app.map.ClusterUnitsFragment
import app.map.MapListener
import app.map.clustering.Cluster
import app.map.clustering.ClusterIconProvider
import app.map.clustering.ClusterManager
import app.map.entities.UnitMarker
import org.oscim.android.input.AndroidMotionEvent
import org.oscim.event.Gesture
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.Pt
import server.Vehicle
import start.AccountServiceShadow
import start.StartedApp

/** Units standing together show as one cluster on the map; tapping it opens the list of the units it holds. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class], instrumentedPackages = ["com.jalberix.vtm"])
class ClusterUnitsTest {
    private lateinit var app: StartedApp

    @After
    fun stop() { if (::app.isInitialized) app.stop() }

    @Test
    fun tappingAClusterListsItsUnits() {
        app = StartedApp.prepare()
        val fleet = app.server.fleet
        // The account's map settings: unit icons, names and grouping of units on the map.
        fleet.account.props["m_ms"] = "11"
        // Three vans parked in one yard at Alexanderplatz.
        val yard = mapOf(2201L to "Van 21 Yard", 2202L to "Van 22 Yard", 2203L to "Van 23 Yard")
        for ((i, entry) in yard.entries.withIndex())
            fleet.units[entry.key] = Vehicle(entry.key, entry.value, "86${entry.key}0000", 7, "+4930${entry.key}", listOf(Pt(52.5219 + i * 0.00005, 13.4132)), 0, 0, 60, null, 80.0, 9.0, 12.3, 5000.0)
        app.launchActivity().signIn()

        val monitoring = app.waitFor { app.content as? MonitoringController }
        val (_, map) = app.vtmMap(monitoring)
        // The map shows the whole fleet from afar (here the camera's animations, which run on drawn frames,
        // don't move it), so the account's units, our vans among them, stand as one cluster.
        val cluster = app.waitFor(30) { unitMarkers(map).entries.singleOrNull { it.value.toSet() == fleet.units.keys }?.key }

        // The user pans the map to the cluster and taps its marker.
        app.pump(20)
        map.setMapPosition(org.oscim.core.MapPosition(cluster.geoPoint.latitude, cluster.geoPoint.longitude, map.mapPosition.scale))
        val at = org.oscim.core.Point().also { map.viewport().toScreenPoint(cluster.geoPoint, false, it) }
        // (VTM's gesture handling of the view hands a confirmed single tap to the map as this)
        val tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat(), 0)
        map.handleGesture(Gesture.TAP, AndroidMotionEvent().wrap(tap))

        // The cluster's screen lists its units by name.
        val list = app.waitFor { monitoring.router.backstack.lastOrNull()?.controller as? ClusterUnitsFragment<*> }
        val title = app.waitFor { list.view?.findViewById<TextView>(R.id.title)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        assertEquals(app.activity.getString(R.string.units_in_group).format(fleet.units.size), title)
        // The rows in the sheet, then the rest of them scrolled into view: every unit of the cluster by name.
        val shown = app.waitFor { textsOf(list.view!!, R.id.unitNameTextView).takeIf { it.isNotEmpty() } }
        val rows = list.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.unitsRecyclerView)!!
        rows.scrollToPosition(fleet.units.size - 1)
        app.pump()
        val names = (shown + textsOf(list.view!!, R.id.unitNameTextView)).toSet()
        assertEquals(fleet.units.values.map { it.name }.toSet(), names)
        assertTrue(names.containsAll(yard.values))
    }

    /** Units given to the map while a clustering pass on the old ones is still under way are drawn once it ends. */
    @Test
    fun unitsGivenDuringAPassAreDrawn() {
        val drawn = java.util.Collections.synchronizedSet(mutableSetOf<Any?>())
        val removing = java.util.concurrent.CountDownLatch(1)
        val hold = java.util.concurrent.CountDownLatch(1)
        val map = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MapListener::class.java)) { _, m, args ->
            when (m.name) {
                "getZoom" -> 20f
                "setMarkerBitmap" -> drawn.add(args[0]).let { null }
                "removeUnitMarker" -> run { removing.countDown(); hold.await(); null }
                else -> null
            }
        } as MapListener
        fun unit(id: Long) = object : UnitMarker(id, 0.1 * id, 0.5, "Unit $id", null) {}
        val (a, b, c) = listOf(unit(1), unit(2), unit(3))
        val clusters = ClusterManager<UnitMarker>(map)
        clusters.setIconGenerator(object : ClusterIconProvider<UnitMarker> {
            override fun renderCluster(cluster: Cluster<UnitMarker>) = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
            override fun renderItem(item: UnitMarker) = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        })
        fun waitDrawn(unit: Any) = repeat(100) { if (unit !in drawn) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        clusters.setItems(listOf(a))
        waitDrawn(a)
        // The next pass, on b alone, takes a's marker off the map; while it does, b and c are given.
        clusters.setItems(listOf(b))
        assertTrue(removing.await(5, java.util.concurrent.TimeUnit.SECONDS))
        clusters.setItems(listOf(b, c))
        while (clusters.getItemCount() != 2) Thread.sleep(10)
        Thread.sleep(200)
        hold.countDown()
        waitDrawn(c)
        assertTrue(drawn.containsAll(listOf(a, b, c)))
        clusters.destroy()
    }

    private fun textsOf(view: android.view.View, id: Int): List<String> = when {
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it), id) }
        else -> emptyList()
    }
}
