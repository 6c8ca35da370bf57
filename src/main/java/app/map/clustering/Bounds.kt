/*
 * Axis-aligned rectangle used for quad tree node areas and search boxes. Point containment
 * includes the edges, but intersection is strict, so two rectangles that only share an edge do not
 * intersect.
 */
package app.map.clustering

/**
 * A rectangular boundary with min and max X,Y bounds.
 */
class Bounds(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {
    val centerX: Double
    val centerY: Double

    fun contains(x: Double, y: Double): Boolean {
        return minX <= x && x <= maxX && minY <= y && y <= maxY
    }

    fun containsBounds(bounds: Bounds): Boolean {
        return bounds.minX >= minX && bounds.maxX <= maxX && bounds.minY >= minY && bounds.maxY <= maxY
    }

    fun containsPoint(point: Point2): Boolean {
        return contains(point.x, point.y)
    }

    fun intersects(minX: Double, maxX: Double, minY: Double, maxY: Double): Boolean {
        // The comparisons are strict: on x, [0,1] and [1,2] share only x = 1, so this returns
        // false.
        return this.minX < maxX && minX < this.maxX && this.minY < maxY && minY < this.maxY
    }

    fun intersectsBounds(bounds: Bounds): Boolean {
        return intersects(bounds.minX, bounds.maxX, bounds.minY, bounds.maxY)
    }

    init {
        centerX = (minX + maxX) / 2
        centerY = (minY + maxY) / 2
    }
}
