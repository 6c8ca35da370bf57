package app.gis

import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData

interface GisRemoteDataSource {
    /**
     * Returns full address records. timeZoneId has no default and must always be passed.
     */
    fun getAddresses(
        id: String,
        positions: List<PositionData>,
        accessLevel: Int? = null,
        speedLimit: Double? = null,
        defaultZoom: Double? = null,
        mapProvider: String = "",
        sessionId: String = "",
        timeZoneId: String,
        locale: String = "",
    ): List<AddressData>

    /**
     * Returns only names, and every argument here must be given explicitly.
     */
    fun getAddressNames(
        id: String,
        positions: List<PositionData>,
        accessLevel: Int?,
        speedLimit: Double?,
        defaultZoom: Double?,
        mapProvider: String,
        sessionId: String,
        timeZoneId: String,
    ): List<String>
}
