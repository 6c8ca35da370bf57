/*
 * Draws track event clusters as map markers and passes marker taps to a ClusterFilter listener. It
 * works like the unit cluster renderer but keeps a plain list guarded by synchronized blocks.
 * Because isSimilar always returns false, filterNew returns every added cluster and getRemoved
 * every rendered one, so no marker is kept across updates. renderCluster needs the icon generator
 * to be set first.
 */
package app.map.clustering

import android.graphics.Bitmap
import app.map.entities.TrackMapEventMarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.map.MapListener
import app.map.ResultListener

class ClusterTrackEventsRenderer(
    private val map: MapListener,
) {
    private var iconGenerator: ClusterIconProvider<TrackMapEventMarker>? = null
    private var listener: TrackClusterManager.ClusterFilter<TrackMapEventMarker>? = null
    /**
     * Every access below takes the lock on this list.
     */
    private val clusters = arrayListOf<Cluster<TrackMapEventMarker>>()

    private val mapListener: ResultListener = object : ResultListener {
        override fun onResult(data: Any?) {
            if (data is Cluster<*>) {
                val cluster =
                    if (data.items.all { it is TrackMapEventMarker }) data as Cluster<TrackMapEventMarker> else null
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
        // Taps arrive through the map's location listener slot.
        map.setLocationListener(mapListener)
    }

    // Track event clusters never match already rendered ones.
    private fun isSimilar(
        a: Cluster<TrackMapEventMarker>,
        b: Cluster<TrackMapEventMarker>
    ): Boolean {
        return false
    }

    private fun findMatch(
        a: Cluster<TrackMapEventMarker>,
        clusters: List<Cluster<TrackMapEventMarker>>
    ): Cluster<TrackMapEventMarker>? {
        // Always null, since isSimilar never matches.
        return clusters.firstOrNull { isSimilar(it, a) }
    }


    private fun createIcon(cluster: Cluster<TrackMapEventMarker>): Bitmap {
        // setIconGenerator must have been called, or the !! throws.
        return if (cluster.items.size > 1) iconGenerator!!.renderCluster(cluster) else iconGenerator!!.renderItem(
            cluster.items[0]
        )
    }



    fun filterNew(addedClusters: List<Cluster<TrackMapEventMarker>>): List<Cluster<TrackMapEventMarker>> {
        // The lock is taken once per cluster, not for the whole fold; since no match is found, 4
        // added clusters give back all 4.
        return addedClusters.fold(emptyList()) { list, newCluster ->
            val match = synchronized(clusters) { findMatch(newCluster, clusters) }
            if (match == null) list + newCluster else list
        }
    }

    fun getRemoved(newClusters: List<Cluster<TrackMapEventMarker>>): List<Cluster<TrackMapEventMarker>> {
        // Copies the list under the lock and folds over the copy, so the result holds every
        // cluster rendered at the time of the call.
        return synchronized(clusters) { clusters.toList() }.fold(emptyList()) { list, currentCluster ->
            val match = findMatch(currentCluster, newClusters)
            if (match == null) list + currentCluster else list
        }
    }


    fun removeClusters(removed: List<Cluster<TrackMapEventMarker>>) {
        removed.forEach {
            // The cast relies on data having been set by renderCluster.
            val data = it.data as TrackMapEventMarker
            map.removeMarker(data)
            synchronized(clusters) { clusters.remove(it) }
        }
    }

    suspend fun renderCluster(cluster: Cluster<TrackMapEventMarker>) {
        // A single item serves as its own marker; larger clusters get a new marker at the
        // cluster's coordinates.
        val data =
            if (cluster.items.size > 1) map.createMarker(
                cluster.latitude,
                cluster.longitude
            ) else cluster.items.first()
        cluster.data = data
        // The icon is built on the main dispatcher before the marker is updated.
        val markerIcon = withContext(Dispatchers.Main) {
            createIcon(cluster)
        }
        data.setCluster(cluster)
        map.setMarkerIcon(data, markerIcon)
        // The cluster is recorded only after its icon is applied.
        synchronized(clusters) { clusters.add(cluster) }
    }

    fun setListener(listener: TrackClusterManager.ClusterFilter<TrackMapEventMarker>?) {
        this.listener = listener
    }

    fun setIconGenerator(iconGenerator: ClusterIconProvider<TrackMapEventMarker>) {
        this.iconGenerator = iconGenerator
    }


}
