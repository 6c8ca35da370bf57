/*
 * Looks up geofences through the repository for one id and returns the resulting list as a Right.
 * withGeoFenceId stores that id and returns this for chaining.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

@Suppress("UNCHECKED_CAST")
class GetGeoFenceTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<List<GeoFenceDomainEntity>>() {

    private var geoFenceId: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFenceDomainEntity>> {
        // When no id was set, or null was set, the session id is passed in its place, so the
        // lookup never receives null.
        return EitherFactory.toRight(
            geoFenceRepository.getGeoFences(
                if (geoFenceId == null) sessionRepository.getSessionId() else geoFenceId
            )
        )
    }

    fun withGeoFenceId(geoFenceId: Long?): GetGeoFenceTask {
        this.geoFenceId = geoFenceId
        return this
    }
}
