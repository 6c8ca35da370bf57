/*
 * Exposes two coordinates and derives a unit-square Mercator point from them, passing getX first.
 */
package app.map.clustering

interface ClusterItem2 {
    fun getX(): Double
    fun getY(): Double

    fun getPoint(): Point2 = MercatorProjection(1.0).project(getX(), getY())
}
