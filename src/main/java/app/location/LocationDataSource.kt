package app.location

import com.jalberix.wialon.data.model.LocationData

/**
 * A source of device locations: continuous updates to one receiver, or a single fix on demand.
 */
interface LocationDataSource {

    /**
     * Receives each location delivered while updates run.
     */
    interface LocationReceiver {
        fun onLocationReceived(location: LocationData)
    }

    fun startUpdates(locationReceiver: LocationReceiver)

    fun stop()

    suspend fun getLocation(): LocationData
}
