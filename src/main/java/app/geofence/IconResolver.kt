package app.geofence

import app.geofence.ui.GeoFenceType

/**
 * Local icon of a geofence by its type code (1 line, 2 polygon, 3 circle); other codes get the
 * polygon icon.
 */
object IconResolver {
    fun getIconRes(type: Int): Int = when (type) {
        1 -> GeoFenceType.LINE.iconRes
        3 -> GeoFenceType.CIRCLE.iconRes
        else -> GeoFenceType.POLYGON.iconRes
    }
}
