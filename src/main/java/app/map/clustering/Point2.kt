package app.map.clustering

/**
 * A projected point: x and y in 0 to the world size of the projection.
 */
data class Point2(val x: Double, val y: Double)
