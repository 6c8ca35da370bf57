/*
 * Converts repository geofence records into domain geofence objects. Constructor fields are copied
 * directly, and a null name becomes an empty string. Points, type, flags and wParam are assigned
 * on the built object afterwards.
 */
package app.gis

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.data.repository.gis.GeoFencePointData
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint

fun GeoFenceDetailsData.toDetails(): GeoFenceDetails {
    return GeoFenceDetails(
        resourceId = resourceId,
        id = geoFenceId,
        name = name ?: "",
        color = color,
        area = area,
        minZoom = minVisibleZoom,
        maxZoom = maxVisibleZoom,
        perimeter = perimeter,
        description = description
    ).apply {
        // The this@toDetails labels are needed because inside apply the bare names would resolve
        // to the new GeoFenceDetails's own properties.
        points = this@toDetails.points.toPoints()
        type = this@toDetails.type
        flags = this@toDetails.flags
        wParam = this@toDetails.wParam
    }
}

fun GeoFencePointData.toPoint(): GeoFencePoint {
    return GeoFencePoint(
        x = x, y = y, radius = radius
    )
}

fun List<GeoFencePointData>.toPoints(): List<GeoFencePoint> {
    // mapTo fills a new mutable list in input order, one point per element.
    return this.mapTo(mutableListOf()) { it.toPoint() }
}
