/*
 * Maps geofence records to address entities and maps domain points back to repository point data.
 */
package app.gis

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.data.repository.gis.GeoFencePointData
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint

fun GeoFenceDetailsData.toAddress(): Address {
    // name!! throws a NullPointerException for an unnamed geofence, whereas toDetails substitutes
    // an empty string.
    return Address(name = name!!, color = color)
}

fun List<GeoFenceDetailsData>?.toAddresses(): List<Address>? {
    // A null list yields null, not an empty list.
    return this?.mapTo(mutableListOf()) {
        it.toAddress()
    }
}

fun GeoFencePoint.toPointData(): GeoFencePointData {
    return GeoFencePointData(
        x = x,
        y = y,
        radius = radius
    )
}

fun List<GeoFencePoint>.toPointDataList(): List<GeoFencePointData> {
    return this.mapTo(mutableListOf()) { it.toPointData() }
}
