package app.geofence.commands

import gateway.GeoFenceRepository
import usecase.Either
import app.usecase.EitherFactory
import usecase.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails

@Suppress("UNCHECKED_CAST")
class UpdateGeoFenceTask constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase() {

    /**
     * Invoking before configureGeoFence throws UninitializedPropertyAccessException.
     */
    private lateinit var geoFence: GeoFenceDetails

    /**
     * Returns whatever updateGeoFence returns, wrapped as Right.
     */
    override suspend fun invokeUseCase(): Either<Failure, GeoFenceDetails> =
        EitherFactory.toRight(geoFenceRepository.updateGeoFence(geoFence))

    fun configureGeoFence(geoFence: GeoFenceDetails): UpdateGeoFenceTask {
        this.geoFence = geoFence
        return this
    }
}
