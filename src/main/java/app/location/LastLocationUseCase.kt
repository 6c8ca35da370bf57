/*
 * Returns the provider's current location as a success result. When the provider returns null, it
 * reports Failure.Unknown instead of throwing.
 */
package app.location

import app.gateway.LocationProvider
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toLeft
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.Location
import app.failure.Failure

/**
 * UseCase to get the device location.
 *
 */
class LastLocationUseCase(private val locationRepository: LocationProvider)
    : UseCase<Location>() {

    public override suspend fun invokeUseCase(): Either<Failure, Location> {
        return locationRepository.getLocation()?.toRight()
                ?: Failure.Unknown.toLeft()
    }
}
