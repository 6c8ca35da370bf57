package app.geofence2

import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData

// Helper extension for checking emptiness
fun GeoFencesGroupData.isEmpty(): Boolean {
    // A null geoFences list counts the same as an empty one, and so does a null description.
    return name.isEmpty() && description.isNullOrEmpty() && geoFences.isNullOrEmpty()
}
