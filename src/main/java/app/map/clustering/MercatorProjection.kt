/*
 * Maps latitude and longitude onto a square of side worldSize. Latitude 0 and longitude 0 give
 * (0.5, 0.5) times worldSize, longitude 180 gives x equal to worldSize, and northern latitudes
 * give y below the middle.
 */
package app.map.clustering

import kotlin.math.ln
import kotlin.math.sin

/**
 * Mercator projection. Projects lat/lng to world x,y between 0 and [worldSize].
 */
class MercatorProjection(private val worldSize: Double) {

    fun project(_latitude: Double, longitude: Double): Point2 {
        val sinLatitude = sin(Math.toRadians(_latitude))

        val x = (longitude / 360 + 0.5) * worldSize

        val y = (0.5 * ln((1 + sinLatitude) / (1 - sinLatitude)) / -(2 * Math.PI) + 0.5) * worldSize

        return Point2(x.toDouble(), y.toDouble())
    }
}
