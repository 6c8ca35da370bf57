/*
 * Groups map items into clusters and passes them to ClusterRenderer. Item lists are written into a
 * QuadTree on a background coroutine under treeMutex, and each rebuild requests a recluster. A
 * pass waits 300 ms, reads the tree under the same mutex and groups items by pixel distance at the
 * current zoom. It then has the renderer remove, render and move clusters. Per-cluster render
 * coroutines are tracked in taskJobs and cancelled when the next pass runs.
 */
package app.map.clustering

import app.map.MapListener
import app.map.entities.UnitMarker
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.pow

class ClusterManager<T : ClusterItem>(private var mapView: MapListener?) {

    private val maxZoom = 15

    /**
     * The tree spans 0 to 1 on both axes and listing searches all of it, so only points in that
     * square take part.
     */
    private val quadTree = QuadTree<T>(0.0, 1.0, 0.0, 1.0)
    /**
     * mapView must be non-null when the manager is built.
     */
    private val algorithm = ClusterRenderer(mapView!!)

    private var quadTreeJob: Job? = null
    private var addJob: Job? = null

    /**
     * Render jobs of the latest pass, keyed by cluster index; a finished job nulls its own entry.
     */
    private var taskJobs = Collections.synchronizedMap(mutableMapOf<Int, Job?>())

    private val treeMutex = Mutex()

    private var lastClusterTime = 0L
    private var clusteringEnabled: Boolean = true

    private var clusterJob: Job? = null
    /** Set once the latest pass has waited out its delay and goes on to read the tree. */
    @Volatile
    private var clusterStarted = false

    fun getItemCount(): Int {
        return quadTree.size()
    }

    /**
     * With mapView null, a pending pass and any running render jobs skip their work.
     */
    fun destroy() {
        clusterJob?.cancel()
        cancelJobs()
        algorithm.clear()
        mapView = null

        quadTreeJob?.cancel()
        addJob?.cancel()
    }

    interface ClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
        fun onClusterItemClick(item: T): Boolean
    }

    fun setClickListener(listener: ClusterClickListener<UnitMarker>?) {
        algorithm.setListener2(listener)
    }

    fun setIconGenerator(iconGenerator: ClusterIconProvider<UnitMarker>) {
        algorithm.setIconGenerator2(iconGenerator)
    }

    fun setItems(clusterItems: List<T>) {
        lastClusterTime = System.currentTimeMillis()
        buildQuadTree(clusterItems)
    }

    fun replaceItems(clusterItems: List<T>) {
        buildQuadTree(clusterItems)
    }

    fun setClusteringEnabled(enabled: Boolean) {
        clusteringEnabled = enabled
    }

    private val cellSize: Int = 75
    /**
     * Each job clears its slot only if the slot still holds that job, so a newer pass's job at the
     * same index survives. A render failure is printed and affects no other cluster.
     */
    private fun addClustersIfNeeded(clusters: List<Cluster<UnitMarker>>) {
        algorithm.removeClusters(clusters).forEachIndexed { index, cluster ->
            taskJobs[index] = GlobalScope.launch(Dispatchers.Default) {
                if (mapView != null) {
                    try {
                        algorithm.renderCluster(cluster)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                synchronized(taskJobs) {
                    if (taskJobs[index] === coroutineContext[Job]) taskJobs[index] = null
                }
            }
        }
    }

    private fun buildQuadTree(clusters: List<T>) {
        // A newer list supersedes a build that is not yet done; refilling under treeMutex keeps a
        // pass from reading a half-built tree.
        quadTreeJob?.cancel()
        quadTreeJob = GlobalScope.launch(Dispatchers.Default) {
            treeMutex.withLock {
                quadTree.clear()
                clusters.forEach {
                    quadTree.add(it)
                }
            }
            recluster()
            quadTreeJob = null
        }
    }

    private fun cancelJobs() {
        synchronized(taskJobs) {
            taskJobs.values.forEach { job ->
                job?.cancel()
            }
            taskJobs.clear()
        }
    }

    @Synchronized
    fun recluster() {
        // Calls are dropped while a pass is pending. The 300 ms delay merges bursts into one pass.
        // A pass that may already have read the tree is followed by a new one, which waits for it.
        if (clusterJob?.isActive == true && !clusterStarted) return
        val previous = clusterJob
        clusterStarted = false
        clusterJob = GlobalScope.launch(Dispatchers.Default) {
            previous?.join()
            delay(300)
            clusterStarted = true
            val map = mapView
            if (map != null) {
                // Render jobs of the previous pass are dropped before the new list is computed.
                cancelJobs()
                // Stale clusters are removed first, then new ones are rendered, then moves are
                // applied.
                val clusterList = treeMutex.withLock { computeClusterList(map.getZoom()) } as List<Cluster<UnitMarker>>
                removeFromAlgorithm(clusterList)
                addClustersIfNeeded(clusterList)
                addToAlgorithm(clusterList)
            }
        }
    }

    /**
     * Point (0.5, 0.5) and size 0.2 give 0.4 to 0.6 on both axes.
     */
    private fun boundsAround(point: Point2, size: Double): Bounds {
        return Bounds(point.x - size / 2, point.x + size / 2, point.y - size / 2, point.y + size / 2)
    }

    private fun squaredDistance(a: Point2, b: Point2): Double {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y)
    }

    /**
     * Greedy grouping: each unplaced item becomes a centre and claims every item in a
     * cellSize-pixel square around it, unless that item is already closer to an earlier centre.
     */
    private fun computeClusterList(zoom: Float): List<Cluster<T>> {
        val result = mutableListOf<Cluster<T>>()

        val items = quadTree.search(Bounds(0.0, 1.0, 0.0, 1.0))

        if (zoom < maxZoom && clusteringEnabled) {
            val tmpItemList = ArrayList(items)
            // Tree units for 75 px when the world is 256 times 2^zoom px wide; zoom 10.7 truncates
            // to 10, giving 75 / 1024 / 256, about 0.000286.
            val spanInPixels = cellSize / 2.0.pow(zoom.toInt().toDouble()) / 256.0
            val addedClusterItems = HashSet<T>()
            val markerToDistance: MutableMap<T, Double> = HashMap()
            val closestMarkerSetCache: MutableMap<T, MutableList<T>> = HashMap()
            for (clusterItem in tmpItemList) {
                if (addedClusterItems.contains(clusterItem)) continue
                val itemsInBounds = quadTree.search(boundsAround(clusterItem.getPoint(), spanInPixels))
                if (itemsInBounds.size == 1) {
                    // We are only this point. We can exist as we are.
                    result.add(Cluster(clusterItem.getX(), clusterItem.getY(), listOf(clusterItem)))
                    addedClusterItems.add(clusterItem)
                    markerToDistance[clusterItem] = 0.0
                    continue
                }
                // An item absent from its own search gets no cluster.
                if (itemsInBounds.isNotEmpty()) {
                    val cluster = Cluster<T>(clusterItem.getX(), clusterItem.getY(), mutableListOf())
                    result.add(cluster)
                    for (c in itemsInBounds) {
                        val existingDistanceFromClusterCenter = markerToDistance[c]
                        val distanceFromThisCenter = squaredDistance(c.getPoint(), clusterItem.getPoint())
                        if (existingDistanceFromClusterCenter != null) {
                            // Item already belongs to another cluster. Check if it's closer to this cluster.
                            if (existingDistanceFromClusterCenter < distanceFromThisCenter) {
                                continue
                            }
                            // closestMarkerSetCache holds the owning cluster's own list, so
                            // removing here takes the item out of that cluster.
                            closestMarkerSetCache[c]?.remove(c)
                        }
                        markerToDistance[c] = distanceFromThisCenter
                        (cluster.items as MutableList).add(c)
                        closestMarkerSetCache[c] = cluster.items
                    }
                    // All found items are marked placed, even those kept by a closer cluster, so
                    // none of them becomes a centre later.
                    addedClusterItems.addAll(itemsInBounds)
                }
            }
        } else {
            // At zoom 15 or above, or with clustering off, each item is its own cluster.
            items.forEach {
                result.add(Cluster(it.getX(), it.getY(), listOf(it)))
            }
        }

        return result
    }

    private fun addToAlgorithm(clusters: List<Cluster<UnitMarker>>) {
        val moved = algorithm.pairMoved(clusters)
        algorithm.applyMoves(moved)
    }

    private fun removeFromAlgorithm(clusters: List<Cluster<UnitMarker>>) {
        val removed = algorithm.getRemoved2(clusters)
        algorithm.removeClusters2(removed)
    }
}
