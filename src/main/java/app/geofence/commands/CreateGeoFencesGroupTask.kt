/*
 * Creates a geofence group from a stored name, description and zone id list, saves it through the
 * repository and returns the result as a Right. configureNewGroup must run before invocation
 * because name and description are read with !!. The zone id list may stay null.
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
class CreateGeoFencesGroupTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<GeoFencesGroup>() {

    private var name: String? = null
    private var description: String? = null
    private var zoneIds: List<Long>? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFencesGroup> {
        // The id goes in as 0L, with the session id as the second argument.
        val groupDomain = GeoFencesGroup(
            0L,
            sessionRepository.getSessionId(),
            name!!,
            description!!,
            zoneIds
        )
        return EitherFactory.toRight(geoFenceRepository.createGeoFencesGroup(groupDomain))
    }

    fun configureNewGroup(name: String, description: String, zoneIds: List<Long>?):
            CreateGeoFencesGroupTask {
        this.name = name
        this.description = description
        this.zoneIds = zoneIds
        return this
    }
}
