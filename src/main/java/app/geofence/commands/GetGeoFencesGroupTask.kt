/*
 * Looks up geofence groups through the repository for one id and returns the resulting list as a
 * Right. withGroupId stores that id and returns this for chaining.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

@Suppress("UNCHECKED_CAST")
class GetGeoFencesGroupTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<List<GeoFencesGroup>>() {

    private var groupId: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFencesGroup>> {
        // When no id was set, or null was set, the session id is passed in its place, so the
        // lookup never receives null.
        return EitherFactory.toRight(
            geoFenceRepository.getGeoFencesGroups(
                if (groupId == null) sessionRepository.getSessionId() else groupId
            )
        )
    }

    fun withGroupId(groupId: Long?): GetGeoFencesGroupTask {
        this.groupId = groupId
        return this
    }
}
