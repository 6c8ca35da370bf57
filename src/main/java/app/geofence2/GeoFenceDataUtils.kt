/*
 * A geofence record counts as empty when its name is empty and its icon, description, type and
 * bounds are all unset; ids and centers are not checked.
 */
package app.geofence2

import com.jalberix.wialon.data.repository.geofence.GeoFenceData

// Helper extension for checking emptiness
fun GeoFenceData.isEmpty(): Boolean {
    return name.isEmpty() && icon.isNullOrEmpty() && description.isNullOrEmpty() &&
            type == null && minX == null && minY == null && maxX == null && maxY == null
}
