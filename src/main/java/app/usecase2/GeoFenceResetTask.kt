/*
 * Asks the geofence repository to clear its cache, then reports success with an empty result.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.UseCase

class GeoFenceResetTask(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        geoFenceRepository.clearCache()
        return toRight { }
    }
}
