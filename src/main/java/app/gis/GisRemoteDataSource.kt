/*
 * Contract for reverse geocoding positions through a remote service.
 */
package app.gis

import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData

interface GisRemoteDataSource {
    /**
     * Returns full address records. sid has no default and must always be passed.
     */
    fun getAddresses(
        uid: String,
        positions: List<PositionData>,
        flags: Int? = null,
        cityRadius: Double? = null,
        distFromUnit: Double? = null,
        mapProvider: String = "",
        gisSid: String = "",
        sid: String,
        distanceText: String = "",
    ): List<AddressData>

    /**
     * Unlike getAddresses, this takes no mapProvider, has no defaults and returns plain names
     * instead of full records.
     */
    fun getAddressNames(
        uid: String,
        positions: List<PositionData>,
        flags: Int?,
        cityRadius: Double?,
        distFromUnit: Double?,
        gisSid: String,
        sid: String,
        distanceText: String,
    ): List<String>
}
