/*
 * Builds a new geofence from stored settings and saves it through the geofence repository. The
 * saved entity comes back as a Right. Callers chain configureNewGeoFence and then run the use
 * case. invokeUseCase reads the stored fields with !!, so every field except the groups must be
 * set first, or a NullPointerException is thrown.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

@Suppress("UNCHECKED_CAST")
class CreateGeoFenceTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<GeoFenceDomainEntity>() {

    private var name: String? = null
    private var description: String? = null
    private var width: Int? = null
    private var height: Int? = null
    private var zoom: Int? = null
    private var point: GeoFencePoint? = null
    private var groups: List<GeoFencesGroup>? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFenceDomainEntity> {
        // The session id is the first argument and the second is passed as 0L. The point list
        // always holds exactly the one configured point, and wParam copies that point's radius.
        val geofenceDomain = GeoFenceDetails(
            sessionRepository.getSessionId(),
            0L,
            name!!,
            zoom!!,
            null,
            width!!,
            height!!,
            null,
            description!!,
            groups
        ).apply {
            points = listOf(point!!)
            type = 3
            wParam = points[0].radius
        }
        return EitherFactory.toRight(geoFenceRepository.createGeoFence(geofenceDomain))
    }

    /**
     * Stores the values for the next run and returns this for chaining. A later call overwrites
     * all of them.
     */
    fun configureNewGeoFence(
        name: String, description: String,
        width: Int, height: Int, zoom: Int,
        point: GeoFencePoint,
        geoFencesGroups: List<GeoFencesGroup>?
    ): CreateGeoFenceTask {
        this.name = name
        this.description = description
        this.width = width
        this.height = height
        this.zoom = zoom
        this.point = point
        this.groups = geoFencesGroups
        return this
    }
}
