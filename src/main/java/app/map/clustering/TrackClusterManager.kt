/*
 * Groups track event markers into clusters for the current map zoom and hands them to a renderer.
 * setClusterItems rebuilds the quad tree in a background coroutine and then calls
 * scheduleClustering. That waits 300 ms, computes clusters under the tree lock, removes clusters
 * that are no longer present and launches one render job per new cluster. The tree and the jobs
 * map each use their own monitor, because all of this work runs on Dispatchers.Default.
 */
package app.map.clustering

import app.map.MapListener
import app.map.entities.TrackMapEventMarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.pow

class TrackClusterManager<T : ClusterItem>(
    private val map: MapListener?
) {

    private val clusterMaxZoom = 20
    private var lastUpdate: Long = 0L
    private var clusterJob: Job? = null
    private var updateJob: Job? = null
    private val quadTree = QuadTree<T>(0.0, 1.0, 0.0, 1.0)
    /**
     * Construction needs a non-null map, because the renderer is built from map!!.
     */
    private val algorithm = ClusterTrackEventsRenderer(map!!)
    /**
     * Render jobs are keyed by their index in the list of new clusters.
     */
    private val jobs = mutableMapOf<Int, Job?>()
    private val clusterRadiusPx = 72

    private var clusteringEnabled: Boolean = true

    private fun addClustersIfNeeded(clusters: List<Cluster<TrackMapEventMarker>>) {
        algorithm.filterNew(clusters).forEachIndexed { index, cluster ->
            synchronized(jobs) { jobs[index] = GlobalScope.launch(Dispatchers.Default) {
                try {
                    map?.let {
                        algorithm.renderCluster(cluster)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                synchronized(jobs) {
                    // A job clears only its own slot. If a later run has already stored another
                    // job under the same index, that entry is left alone.
                    if (jobs[index] === coroutineContext[Job]) jobs[index] = null
                }
            } }
        }
    }

    private fun buildQuadTree(clusters: List<T>) {
        // Cancels any earlier rebuild job before starting the new one; the rebuild then triggers
        // clustering itself.
        clusterJob?.cancel()
        clusterJob = GlobalScope.launch(Dispatchers.Default) {
            synchronized(quadTree) {
                quadTree.clear()
                clusters.forEach { cluster ->
                    quadTree.add(cluster)
                }
            }
            scheduleClustering()
            clusterJob = null
        }
    }

    private fun clearJobs() {
        synchronized(jobs) {
            jobs.forEach { (_, job) -> job?.cancel() }
            jobs.clear()
        }
    }

    private fun expandBounds(point: Point2, size: Double): Bounds {
        val half = size / 2
        return Bounds(point.x - half, point.x + half, point.y - half, point.y + half)
    }

    private fun squaredDistance(point: Point2, other: Point2): Double {
        return (point.x - other.x) * (point.x - other.x) + (point.y - other.y) * (point.y - other.y)
    }

    private fun computeClusters(zoom: Float): List<Cluster<T>> {
        val results = mutableListOf<Cluster<T>>()
        val items = quadTree.search(Bounds(0.0, 1.0, 0.0, 1.0))

        if (zoom >= clusterMaxZoom || !clusteringEnabled) {
            items.forEach { item ->
                results.add(Cluster(item.getX(), item.getY(), mutableListOf(item)))
            }
        } else {
            // Zoom is truncated to whole levels before computing the span
            val zoomSpecificSpan = clusterRadiusPx / 2.0.pow(zoom.toInt()) / 256.0
            val visitedCandidates = HashSet<T>()
            val distanceToCluster = HashMap<T, Double>()
            val itemToCluster = HashMap<T, Cluster<T>>()

            // Greedy pass: each item not yet swept into a cluster seeds a cluster at its own
            // position and claims the items in the box around it.
            items.forEach { candidate ->
                if (candidate in visitedCandidates) return@forEach

                val searchBounds = expandBounds(candidate.getPoint(), zoomSpecificSpan)
                val clusterItems = quadTree.search(searchBounds)
                if (clusterItems.size == 1) {
                    results.add(Cluster(candidate.getX(), candidate.getY(), mutableListOf(candidate)))
                    visitedCandidates.add(candidate)
                    // Distance 0 keeps a lone item in its own cluster when a later box reaches it,
                    // because an existing distance that is strictly smaller is kept.
                    distanceToCluster[candidate] = 0.0
                    return@forEach
                }

                if (clusterItems.isEmpty()) return@forEach

                val cluster = Cluster(candidate.getX(), candidate.getY(), mutableListOf<T>())
                results.add(cluster)

                clusterItems.forEach { item ->
                    val existingDistance = distanceToCluster[item]
                    val distance = squaredDistance(item.getPoint(), candidate.getPoint())

                    // An item already claimed moves to this cluster unless its recorded distance
                    // is strictly smaller. On a tie it moves, and it is removed from the old
                    // cluster's list.
                    if (existingDistance != null) {
                        if (existingDistance < distance) {
                            return@forEach
                        }

                        itemToCluster[item]?.let {
                            (it.items as MutableList).remove(item)
                        }
                    }

                    distanceToCluster[item] = distance
                    (cluster.items as MutableList).add(item)
                    itemToCluster[item] = cluster
                }

                // Marking every swept item as visited stops it from seeding its own cluster later,
                // even if it stayed in an earlier cluster.
                visitedCandidates.addAll(clusterItems)
            }
        }

        return results
    }


    private fun updateTree(clusters: List<Cluster<TrackMapEventMarker>>) {
        algorithm.apply { removeClusters(getRemoved(clusters)) }
    }

    @Synchronized
    fun scheduleClustering() {
        // Calls made while an update is pending or running are absorbed into it, so a burst of
        // calls within the 300 ms delay produces one clustering pass.
        if (updateJob?.isActive == true) return
        updateJob = GlobalScope.launch(Dispatchers.Default) {
            delay(300)
            map?.let {
                // Render jobs from the previous pass are cancelled before the new clusters are
                // computed and compared with the current ones.
                clearJobs()
                val newClusters = synchronized(quadTree) { computeClusters(it.getZoom()) } as List<Cluster<TrackMapEventMarker>>
                updateTree(newClusters)
                addClustersIfNeeded(newClusters)
            }
        }
    }

    fun setClusterFilter(filter: ClusterFilter<TrackMapEventMarker>?) {
        algorithm.setListener(filter)
    }

    fun setIconGenerator(iconGenerator: ClusterIconProvider<TrackMapEventMarker>) {
        algorithm.setIconGenerator(iconGenerator)
    }

    fun setClusterItems(clusterItems: List<T>) {
        lastUpdate = System.currentTimeMillis()
        buildQuadTree(clusterItems)
    }

    interface ClusterFilter<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }
}
