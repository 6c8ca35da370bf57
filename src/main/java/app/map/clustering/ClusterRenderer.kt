/*
 * Keeps the map's unit markers in step with each new set of clusters and passes marker taps to a
 * click listener. Rendered clusters live in one list. getRemoved2 finds rendered clusters with no
 * similar new one, and removeClusters keeps the new clusters that have no similar rendered match.
 * pairMoved pairs new clusters with similar rendered ones at another position, and applyMoves,
 * removeClusters2 and renderCluster then change the markers and the list. The icon generator must
 * be set before renderCluster, and clear detaches the tap listener from the map.
 */
package app.map.clustering

import android.graphics.Bitmap
import app.map.entities.UnitMarker
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.map.MapListener
import app.map.ResultListener

class ClusterRenderer(
    private val map: MapListener,
) {
    private var iconGenerator: ClusterIconProvider<UnitMarker>? = null
    private var listener: ClusterManager.ClusterClickListener<UnitMarker>? = null
    /**
     * A copy-on-write list, so forEach in clear and the filters iterate a snapshot while
     * renderCluster or removeClusters2 change it.
     */
    private val clusters = CopyOnWriteArrayList<Cluster<UnitMarker>>()

    private val mapListener: ResultListener = object : ResultListener {
        override fun onResult(data: Any?) {
            if (data is Cluster<*>) {
                // The unchecked cast happens only once every item is a UnitMarker; an empty
                // cluster passes that check but gets no callback, since neither size branch
                // matches.
                val cluster =
                    if (data.items.all { it is UnitMarker }) data as Cluster<UnitMarker> else null
                // A tap with no listener set is dropped.
                val listener = listener ?: return

                if (cluster != null) {

                    if (data.items.size > 1) {
                        listener.onClusterClick(cluster)
                    } else if (data.items.size == 1) {
                        listener.onClusterItemClick(cluster.items.first())
                    }
                }


            }
        }
    }


    init {
        map.setRouteListener(mapListener)
    }

    // Clusters with several items are compared only by size, timestamp, tag and type of their first item.
    private fun isSimilar(a: Cluster<UnitMarker>, b: Cluster<UnitMarker>): Boolean {
        // True when a has more than one item, and then every grouped condition below passes. For
        // two single items, status, visibility, selection, zoom, group and speed must also match,
        // and keys may differ only if neither is selected and a is not hidden.
        val isSingle = a.items.size > 1
        val firstInA = a.items[0]
        val firstInB = b.items[0]
        val keyMatches = firstInA.key == firstInB.key
        val speedMatches = firstInA.speed != firstInB.speed
        return a.items.size == b.items.size
                && firstInA.timestamp == firstInB.timestamp
                && firstInA.tag == firstInB.tag
                && firstInA.type == firstInB.type
                && (isSingle || firstInA.status == firstInB.status)
                && (isSingle || firstInA.isHidden == firstInB.isHidden)
                && (isSingle || firstInA.isSelected == firstInB.isSelected)
                && (isSingle || firstInA.zoom == firstInB.zoom)
                && (isSingle || firstInA.group == firstInB.group)
                && (isSingle || keyMatches || (!firstInA.isSelected && !firstInB.isSelected) && !firstInA.isHidden)
                && (isSingle || !speedMatches)
    }

    // Similar clusters whose first item has moved.
    private fun isChanged(a: Cluster<UnitMarker>, b: Cluster<UnitMarker>): Boolean {
        // isSimilar ignores position, so this pairs two versions of one cluster whose x or y
        // differ.
        return isSimilar(a, b) && (a.items[0].getX() != b.items[0].getX() || a.items[0].getY() != b.items[0].getY())
    }

    private fun findMatch2(
        a: Cluster<UnitMarker>,
        clusters: List<Cluster<UnitMarker>>
    ): Cluster<UnitMarker>? {
        return clusters.firstOrNull { isSimilar(it, a) }
    }

    private fun findMovedPair(
        a: Cluster<UnitMarker>,
        clusters: List<Cluster<UnitMarker>>
    ): Pair<Cluster<UnitMarker>, Cluster<UnitMarker>>? {
        // Scans every rendered cluster and keeps the last one for which isChanged holds, so with
        // two candidates the later one in the list wins; the pair is ordered (rendered, new).
        return clusters.fold(null) { movedPair, oldCluster ->
            if (isChanged(oldCluster, a)) Pair(oldCluster, a) else movedPair
        }
    }

    private fun createIcon2(cluster: Cluster<UnitMarker>): Bitmap {
        // setIconGenerator2 must have been called, or the !! throws; one item gets the item icon
        // and larger clusters get the cluster icon.
        return if (cluster.items.size > 1) iconGenerator!!.renderCluster(cluster) else iconGenerator!!.renderItem(
            cluster.items[0]
        )
    }

    fun clear() {
        clusters.forEach {
            // data holds the marker that renderCluster stored for this cluster.
            map.removeUnitMarker(it.data as UnitMarker)
        }
        clusters.clear()
        // After this, taps no longer reach listener.
        map.setRouteListener(null)
    }


    /**
     * Returns the new clusters with no similar rendered cluster; for example, a new 3-item cluster
     * whose first item shares timestamp, tag and type with a rendered 3-item cluster is left out.
     */
    fun removeClusters(newClusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        return newClusters.filter {
            findMatch2(
                it,
                clusters
            ) == null
        }

    }


    /**
     * Moves the marker held by each rendered cluster to the new cluster's coordinates; the
     * rendered list keeps the old cluster objects.
     */
    fun applyMoves(moves: Map<Cluster<UnitMarker>, Cluster<UnitMarker>>) {
        moves.forEach { (oldCluster, newCluster) ->
            map.setMarkerPosition(oldCluster.data as UnitMarker, Pair(newCluster.latitude, newCluster.longitude))
        }
    }

    fun removeClusters2(removed: List<Cluster<UnitMarker>>) {
        removed.forEach {
            map.removeUnitMarker(it.data as UnitMarker)
            // The marker goes first, then the list entry, so the cluster no longer takes part in
            // later matching.
            clusters.remove(it)
        }
    }

    suspend fun renderCluster(cluster: Cluster<UnitMarker>) {
        // A cluster with several items gets a new point marker at its coordinates; a single item
        // is used as its own marker.
        val data =
            if (cluster.items.size > 1) map.createPointMarker(
                cluster.latitude,
                cluster.longitude
            ) else cluster.items.first()
        cluster.data = data
        // The icon is built on the main dispatcher, and the remaining steps run back on the
        // caller's context.
        val markerIcon = withContext(Dispatchers.Main) {
            createIcon2(cluster)
        }
        data.setCluster(cluster)
        map.setMarkerBitmap(data, markerIcon)
        // The cluster is added last, so it counts as rendered only once its marker has an icon.
        clusters.add(cluster)
    }

    fun setListener2(listener: ClusterManager.ClusterClickListener<UnitMarker>?) {
        this.listener = listener
    }

    fun setIconGenerator2(iconGenerator: ClusterIconProvider<UnitMarker>) {
        this.iconGenerator = iconGenerator
    }

    fun pairMoved(addedClusters: List<Cluster<UnitMarker>>): Map<Cluster<UnitMarker>, Cluster<UnitMarker>> {
        // The map is keyed by the rendered cluster; if two new clusters pair with the same one,
        // the later one replaces the earlier.
        return addedClusters.fold(emptyMap()) { moves, newCluster ->
            val moved = findMovedPair(newCluster, clusters)
            if (moved != null) moves + moved else moves
        }
    }

    fun getRemoved2(newClusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        // These are the rendered clusters that no new cluster resembles, the ones whose markers
        // removeClusters2 can take off.
        return clusters.filter { findMatch2(it, newClusters) == null }
    }


}
