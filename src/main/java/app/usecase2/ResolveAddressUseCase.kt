/*
 * Turns the position from setPosition into address entries, or returns Left NoPosition if none was
 * set. When the current user's settings prefer geofences and skipGeofences is false, geofences at
 * the position are returned unless the first has an empty name, which falls back to the address
 * lookup. With no geofences it requests them by point and returns GeofencesNotLoaded. Otherwise
 * the lookup alone decides, and a null answer becomes AddressNotFound.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AddressResolver
import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position

class ResolveAddressUseCase(
    private val gisRepository: AddressResolver,
    private val geoFenceRepository: GeoFenceRepository,
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppSession
) : UseCase<List<Address>>() {

    private var position: Position? = null
    private var skipGeofences: Boolean = false

    private fun resolveAddresses(position: Position): List<Address>? {
        return gisRepository.getAddress(position)
    }

    override suspend fun invokeUseCase(): Either<Failure, List<Address>> {
        val pos = position ?: return Either.Left(Failure.NoPosition)
        // A current user is required on every call with a position set; a null user makes the
        // assertion throw.
        if (sessionRepository.getCurrentUser()!!.settings.isUseGeofencesInsteadAddress && !skipGeofences) {
            val geoFences = geoFenceRepository.getAddressesAt(pos)
            if (!geoFences.isNullOrEmpty()) {
                // Only the first geofence's name is checked: names "" and "Depot" still fall back
                // to the address lookup.
                return if (geoFences[0].name.isEmpty()) {
                    val addresses = resolveAddresses(pos)
                    if (addresses != null)
                        EitherFactory.toRight(addresses)
                    else
                        EitherFactory.toLeft(Failure.AddressNotFound)
                } else {
                    EitherFactory.toRight(geoFences)
                }
            } else {
                // No geofence found: request geofences of all resources and report them as not loaded yet
                val resources = itemRepository.getResources()
                val resourceIds = resources.map { it.id.toString() }
                // The result of this request is not used here; ids are sent as strings, so
                // resources 12 and 40 become "12" and "40".
                geoFenceRepository.getGeoFencesByPoint(pos, resourceIds)
                return EitherFactory.toLeft(Failure.GeofencesNotLoaded)
            }
        } else {
            val addresses = resolveAddresses(pos)
            if (addresses != null)
                return EitherFactory.toRight(addresses)
            else
                return EitherFactory.toLeft(Failure.AddressNotFound)
        }
    }

    fun setPosition(position: Position, skipGeofences: Boolean): ResolveAddressUseCase {
        this.position = position
        this.skipGeofences = skipGeofences
        return this
    }

}
