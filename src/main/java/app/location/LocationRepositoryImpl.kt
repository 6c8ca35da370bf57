package app.location

import app.event.EventPublisher
import app.event.EventType
import app.gateway.LocationProvider
import app.mapper.toLocation
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.domain.entities.Location

/**
 * The device location for the map: while updates run, each fix from the source is kept as the
 * last known location and announced with LOCATION_UPDATE.
 */
class LocationRepositoryImpl(
    private val locationProvider: LocationDataSource,
    private val eventObservable: EventPublisher
) : LocationProvider, LocationDataSource.LocationReceiver {

    @Volatile
    private var lastLocation: Location? = null

    override fun startLocationUpdates() {
        locationProvider.startUpdates(this)
    }

    override fun stopLocationUpdates() {
        locationProvider.stop()
    }

    /**
     * The last fix received while updates ran; null until the first one arrives.
     */
    override fun getLocation(): Location? = lastLocation

    override fun onLocationReceived(location: LocationData) {
        lastLocation = location.toLocation()
        eventObservable.publish(EventType.LOCATION_UPDATE)
    }
}
