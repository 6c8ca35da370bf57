/*
 * Keeps resolved addresses in memory, keyed by the exact latitude and longitude pair: saveAddress
 * fills a 1000-entry LRU map, resolveAddress reads it, and clearCache empties it.
 */
package app.address2

import android.util.LruCache
import com.jalberix.wialon.data.model.AddressData
import app.gis.GisLocalDataSource

class AddressLookupCache : GisLocalDataSource {

    override fun clearCache() {
        cache.evictAll()
    }

    override fun resolveAddress(latitude: Double?, longitude: Double?): String? {
        return if (latitude == null || longitude == null) {
            null
        } else if (latitude != 0.0 && longitude != 0.0) {
            cache[Pair(latitude, longitude)]
        } else {
            // A zero coordinate resolves to a blank address
            " "
        }
    }

    override fun saveAddress(address: AddressData) {
        cache.put(Pair(address.latitude, address.longitude), address.name)
    }

    private val cache: LruCache<Pair<Double, Double>, String> =
        LruCache<Pair<Double, Double>, String>(1000)
}
