/*
 * Contract for the local address store that GisRepository reads before going remote and writes to
 * afterwards.
 */
package app.gis

import com.jalberix.wialon.data.model.AddressData

interface GisLocalDataSource {
    fun resolveAddress(latitude: Double?, longitude: Double?): String?
    fun saveAddress(address: AddressData)
    fun clearCache()
}
