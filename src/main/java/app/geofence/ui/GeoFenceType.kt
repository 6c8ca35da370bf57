package app.geofence.ui

import com.jalberix.wialon_local_1504.R

/**
 * Geofence shapes, each with a numeric code and the drawable used as its icon.
 */
enum class GeoFenceType(private val code: Int, val iconRes: Int) {
    LINE(1, R.drawable.ic_geofence_line), POLYGON(2, R.drawable.ic_geofence_poly), CIRCLE(
        3,
        R.drawable.ic_geofence_circle
    )
}
