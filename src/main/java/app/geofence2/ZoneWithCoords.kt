/*
 * Pairs a zone's details with a latitude, a longitude and an optional domain entity, using
 * hand-written value equality over all four fields.
 */
package app.geofence2

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

class ZoneWithCoords(val lat: Double, val lon: Double, val zone: GeoFenceDetailsData,
                     var geoFenceDomainEntity: GeoFenceDomainEntity? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZoneWithCoords) return false
        // Comparing with compareTo treats NaN as equal to NaN and tells 0.0 apart from -0.0, which
        // agrees with Double.hashCode.
        if (lat.compareTo(other.lat) != 0) return false
        if (lon.compareTo(other.lon) != 0) return false
        if (zone != other.zone) return false
        if (geoFenceDomainEntity != other.geoFenceDomainEntity) return false
        return true
    }

    override fun hashCode(): Int {
        var result = lat.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + zone.hashCode()
        // A null entity hashes to 0. Because the entity is a var, changing it changes the hash, so
        // reassign it only while the object is not used as a hash key.
        result = 31 * result + geoFenceDomainEntity.hashCode()
        return result
    }

    override fun toString(): String {
        return "ZoneWithCoordsAndGeofenceData(lat=$lat, lon=$lon, zone=$zone, geoFenceDomainEntity=$geoFenceDomainEntity)"
    }
}
