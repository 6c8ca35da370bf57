package maps

import app.map.clustering.Cluster
import app.map.entities.UnitMarker
import app.map.vtm.VtmMapController
import com.jalberix.vtm.TextureMapDelegate
import com.jalberix.vtm.TextureMapView
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerItem
import start.StartedApp

// Helpers of the tests of VTM's map (picked on a device without Play services). Those tests run with
// instrumentedPackages = ["com.jalberix.vtm"] (see the README).

/** The monitoring screen's VTM map controller, and its map once its view is made. */
fun StartedApp.vtmMap(monitoring: MonitoringController): Pair<VtmMapController, TextureMapDelegate> {
    val vtm = waitFor { monitoring.monitoringMapController.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<VtmMapController>().firstOrNull() }
    return vtm to waitFor { vtm.view?.findViewById<TextureMapView>(R.id.mapView)?.mapDelegate }
}

/** The markers on [map] with the units each stands for (one unit, or a cluster's). */
fun unitMarkers(map: TextureMapDelegate): Map<MarkerItem, List<Long>> =
    map.layers().filterIsInstance<ItemizedLayer>().single().itemList.filterIsInstance<MarkerItem>()
        .mapNotNull { m -> (m.uid as? Cluster<*>)?.let { c -> m to c.items.filterIsInstance<UnitMarker>().map { it.id } } }.toMap()
