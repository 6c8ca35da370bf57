/*
 * Starts or stops the provider's location updates according to a flag. Call setEnabled before
 * invoking, because a flag still null makes the non-null assertion throw.
 */
package app.location

import app.gateway.LocationProvider
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import app.failure.Failure

class LocationTrackingUseCase(private val locationRepository: LocationProvider)
    : UseCase<Unit>() {


    private var enabled: Boolean? = null

    public override suspend fun invokeUseCase(): Either<Failure, Unit> {
        if (enabled !!) locationRepository.startLocationUpdates() else locationRepository.stopLocationUpdates()
        return Unit.toRight()
    }

    /**
     * Returns this, so setting the flag and running the use case can be chained.
     */
    fun setEnabled(enabled: Boolean): LocationTrackingUseCase {
        this.enabled = enabled
        return this
    }
}
