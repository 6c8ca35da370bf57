/*
 * Spatial index over projected item points, used to find the items inside a box without scanning
 * them all. add projects an item and, if it falls inside the root, walks down by comparing the
 * point with each node's centre until it reaches a leaf list. A leaf that grows past the limit
 * splits into four quadrants and moves its items down. search visits only nodes whose area
 * overlaps the box. After a split, a node holds children and no item list.
 */
package app.map.clustering

/**
 * A quad tree which tracks items by their projected [Point2] (x,y).
 *
 * A leaf node is split into four children once it holds more than [MAX_ITEMS_PER_NODE] items,
 * unless it is already at [MAX_DEPTH].
 */
@Suppress("TooManyFunctions")
class QuadTree<T : ClusterItem2>(
    private val bounds: Bounds,
    private val depth: Int
) {
    private var children: MutableList<QuadTree<T>>? = null

    private var items: MutableList<T>? = null

    /**
     * Counts only the items stored directly in this node, so a node that has split reports 0.
     */
    fun size(): Int = items?.size ?: 0

    constructor(minX: Double, maxX: Double, minY: Double, maxY: Double, depth: Int) :
            this(Bounds(minX, maxX, minY, maxY), depth)

    constructor(bounds: Bounds) : this(bounds, 0)

    constructor(minX: Double, maxX: Double, minY: Double, maxY: Double) :
            this(Bounds(minX, maxX, minY, maxY))

    companion object QuadTreeCompanion {
        private const val MAX_ITEMS_PER_NODE = 50
        private const val MAX_DEPTH = 40
        const val CHILD_COUNT = 8
    }

    fun add(item: T) {
        val loc = item.getPoint()
        // Points outside the root bounds are dropped without notice; points on the edges count as
        // inside.
        if (bounds.contains(loc.x, loc.y)) {
            insertPoint(loc.x, loc.y, item)
        }
    }

    private fun insertPoint(x: Double, y: Double, item: T) {
        // Child order is 0 low-x low-y, 1 high-x low-y, 2 low-x high-y, 3 high-x high-y, which
        // matches the order subdivide builds them in. A point exactly on a centre line goes to the
        // high side.
        children?.let {
            if (y < bounds.centerY) {
                if (x < bounds.centerX) {
                    it[0].insertPoint(x, y, item)
                } else {
                    it[1].insertPoint(x, y, item)
                }
                return
            }
            if (x < bounds.centerX) {
                it[2].insertPoint(x, y, item)
            } else {
                it[3].insertPoint(x, y, item)
            }
            return
        }
        if (items == null) {
            items = ArrayList()
        }
        items!!.let {
            it.add(item)
            // The 51st item in a leaf below depth 40 triggers the split; at depth 40 the list just
            // keeps growing.
            if (it.size > MAX_ITEMS_PER_NODE && depth < MAX_DEPTH) {
                subdivide()
            }
        }
    }

    /**
     * Get all items contained within a given bounding box.
     *
     * @param searchBounds The bounding box to search in for items.
     * @return A collection of all items contained within [searchBounds].
     */
    fun search(searchBounds: Bounds): Collection<T> {
        val results = mutableListOf<T>()
        queryBounds(searchBounds, results)
        return results
    }

    private fun queryBounds(searchBounds: Bounds, results: MutableCollection<T>) {
        if (!bounds.intersectsBounds(searchBounds)) {
            return
        }

        children?.let {
            for (i in it.indices) {
                it[i].queryBounds(searchBounds, results)
            }
        }
        items?.let {
            // When the search box covers the whole node, the list is copied as is, which skips one
            // projection per item.
            if (searchBounds.containsBounds(bounds)) {
                results.addAll(it)
            } else {
                for (i in it.indices) {
                    val p = it[i]
                    if (searchBounds.containsPoint(p.getPoint())) {
                        results.add(p)
                    }
                }
            }
        }
    }

    /**
     * Builds the four quadrants in the same order that insertPoint indexes them.
     */
    private fun subdivide() {
        children = ArrayList<QuadTree<T>>(4).apply {
            add(
                QuadTree(
                    minX = bounds.minX,
                    maxX = bounds.centerX,
                    minY = bounds.minY,
                    maxY = bounds.centerY,
                    depth = depth + 1
                )
            )
            add(
                QuadTree(
                    minX = bounds.centerX,
                    maxX = bounds.maxX,
                    minY = bounds.minY,
                    maxY = bounds.centerY,
                    depth = depth + 1
                )
            )
            add(
                QuadTree(
                    minX = bounds.minX,
                    maxX = bounds.centerX,
                    minY = bounds.centerY,
                    maxY = bounds.maxY,
                    depth = depth + 1
                )
            )
            add(
                QuadTree(
                    minX = bounds.centerX,
                    maxX = bounds.maxX,
                    minY = bounds.centerY,
                    maxY = bounds.maxY,
                    depth = depth + 1
                )
            )
        }

        items!!.let { oi ->
            items = null
            for (i in oi.indices) {
                val point = oi[i]
                insertPoint(point.getPoint().x, point.getPoint().y, point)
            }
        }
    }

    fun clear() {
        children = null
        items?.clear()
    }
}
