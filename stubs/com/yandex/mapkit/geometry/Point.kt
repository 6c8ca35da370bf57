// Stand-ins for the geometry types of Yandex MapKit (com.yandex.mapkit.geometry; not served); see
// MapKitFactory.kt.
package com.yandex.mapkit.geometry

class Point(val latitude: Double, val longitude: Double)

class Polyline(val points: List<Point>)

class BoundingBox(val southWest: Point, val northEast: Point)

/** A geometry the camera can be fitted to; only bounding boxes are needed here. */
class Geometry private constructor(val boundingBox: BoundingBox) {
    companion object {
        @JvmStatic
        fun fromBoundingBox(boundingBox: BoundingBox): Geometry = Geometry(boundingBox)
    }
}

object BoundingBoxHelper {
    @JvmStatic
    fun getBounds(polyline: Polyline): BoundingBox {
        val points = polyline.points
        return BoundingBox(
            Point(points.minOf { it.latitude }, points.minOf { it.longitude }),
            Point(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }
}
