/*
 * Starts and stops location updates and returns a Location, or null.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.Location

interface LocationProvider {
    fun startLocationUpdates()
    fun stopLocationUpdates()
    fun getLocation(): Location?
}
