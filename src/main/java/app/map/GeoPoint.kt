package app.map

import android.location.Location

/**
 * A point on the map in degrees.
 */
data class GeoPoint(val latitude: Double, val longitude: Double)

/**
 * Distance in meters along the earth's surface.
 */
fun GeoPoint.distanceTo(other: GeoPoint): Float {
    val results = FloatArray(1)
    Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results)
    return results[0]
}
