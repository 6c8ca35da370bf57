/*
 * Resolves coordinates to address text by checking the local source first and falling back to the
 * remote one. getAddressByCoordinates calls the remote source synchronously on the caller's
 * thread. getAddress instead returns null and queues the position; one coroutine resolves the
 * queued batch, saves the results locally and publishes ADDRESS_UPDATE so callers can ask again.
 * pendingPositions and addressJob are shared between callers and that coroutine, and both are
 * guarded by the pendingPositions lock.
 */
package app.gis

import app.event.EventPublisher
import app.event.EventType
import app.gateway.AddressResolver
import app.mapper.toPositionDataList
import app.monitoring.AppSettings
import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GisRepository(
    private val gisLocal: GisLocalDataSource,
    private val gisRemote: GisRemoteDataSource,
    private val session: AppSettings,
    private val eventObservable: EventPublisher,
) : AddressResolver {

    private var addressJob: Job? = null
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Positions waiting for the next batch request. Every read and write goes through
     * synchronized(pendingPositions).
     */
    private val pendingPositions = mutableListOf<Position>()

    //region CurrentMapProvider
    private fun getCurrentMapProvider(): String {
        val myMapProvider = session.getMapProviders()
        val myProvider = MapProviderMatcher.detectLegacyProvider(session.getTimeFormat())
        // The detected provider is used only if the session's provider list contains it. Otherwise
        // the result is an empty string, the same value as the getAddresses default.
        return if (myMapProvider.firstOrNull { it.provider == myProvider } != null) {
            myProvider
        } else {
            ""
        }
    }
    //endregion

    //region RequestAddress
    private fun requestAddress(position: Position, distanceMeasureForAddressString: String) {
        synchronized(pendingPositions) {
        pendingPositions += position
        // While a job is active, no new job is started, and the new position waits in the list for
        // a job to take it.
        if (addressJob?.isActive == true) return
        // Collect positions for a short while, then resolve them in one request
        addressJob = scope.launch {
            // The delay lets close calls share one request. For example, three misses within half
            // a second produce a single getAddresses call.
            delay(500)
            val positions = synchronized(pendingPositions) {
                // Copying and clearing in one locked step means a position is sent only once.
                pendingPositions.toList().also { pendingPositions.clear() }
            }
            try {
                // distinctBy drops repeated coordinate pairs, so duplicate positions cost nothing
                // extra.
                val addresses = gisRemote.getAddresses(
                    uid = session.getLoggedInUserId().toString(),
                    positions = positions
                        .distinctBy { it.latitude to it.longitude }
                        .toPositionDataList(),
                    flags = session.getAccessLevel(),
                    cityRadius = session.getSpeedLimit(),
                    distFromUnit = session.getDefaultZoom(),
                    mapProvider = getCurrentMapProvider(),
                    gisSid = session.getSessionId(),
                    sid = session.getTimeZoneId(),
                    distanceText = distanceMeasureForAddressString
                )
                saveAddresses(addresses)
            } catch (e: Exception) {
                // Failures are only printed. The positions have already been removed from the
                // list, so they are retried only when getAddress is called again.
                e.printStackTrace()
            } finally {
                // The event is published after both success and failure. After a failure, a
                // listener that calls getAddress again finds nothing stored and starts another
                // batch.
                eventObservable.publish(EventType.ADDRESS_UPDATE)
            }
        }
        }
    }

    private fun saveAddresses(addresses: List<AddressData>) {
        addresses.forEach { address ->
            gisLocal.saveAddress(address)
        }
    }
    //endregion

    //region Implementation

    override fun getAddressByCoordinates(latitude: Double, longitude: Double): String? {
        var address = gisLocal.resolveAddress(latitude, longitude)
        if (address == null) {
            // Any exception from this remote call reaches the caller, unlike on the batched path.
            // The request carries one position built from the two coordinates.
            val addressList = gisRemote.getAddresses(
                uid = session.getLoggedInUserId().toString(),
                positions = listOf(
                    PositionData(latitude, longitude, 0.0, 0, 0, 0, 0L, null)
                ),
                flags = session.getAccessLevel(),
                cityRadius = session.getSpeedLimit(),
                distFromUnit = session.getDefaultZoom(),
                mapProvider = getCurrentMapProvider(),
                gisSid = session.getSessionId(),
                sid = session.getTimeZoneId()
            )
            if (addressList.isNotEmpty()) {
                saveAddresses(addressList)
                // Every returned record is saved, but only the first one's name is returned.
                address = addressList.first().name
            }
        }
        return address
    }

    override fun getAddress(
        position: Position,
        distanceMeasureForAddressString: String,
    ): List<Address>? {
        val addressesList = mutableListOf<Address>()
        val localAddressInfo = gisLocal.resolveAddress(
            latitude = position.latitude,
            longitude = position.longitude
        )

        if (localAddressInfo != null) {
            // A stored hit is returned at once as a single Address whose second field is null.
            addressesList.add(Address(localAddressInfo, null))
            return addressesList
        }
        requestAddress(position, distanceMeasureForAddressString)
        // null means the lookup is pending. The caller learns of the result through
        // ADDRESS_UPDATE.
        return null
    }

    //endregion
}
