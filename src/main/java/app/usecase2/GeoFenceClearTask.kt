/*
 * Clears the stored geofences through the repository, then reports success with an empty result.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.UseCase

class GeoFenceClearTask(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        geoFenceRepository.clearGeoFences()
        return toRight { }
    }
}
