/*
 * Resolves an address for coordinates given beforehand with setCoordinates, which returns the task
 * for chaining.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AddressResolver
import app.usecase.Either
import app.usecase.UseCase

class GisLookupTask(
    private val gisRepository: AddressResolver
) : UseCase<Any>() {
    private var latitude: Double? = null
    private var longitude: Double? = null

    /**
     * Both coordinates must be set first, or the !! throws a NullPointerException; a null address
     * from the resolver becomes Failure.AddressNotFound.
     */
    override suspend fun invokeUseCase(): Either<Failure, Any> {
        val info =
            gisRepository.getAddressByCoordinates(latitude!!, longitude!!)
        return if (info != null) {
            toRight { info }
        } else {
            toLeft(Failure.AddressNotFound)
        }
    }

    fun setCoordinates(latitude: Double, longitude: Double) = apply {
        this.latitude = latitude
        this.longitude = longitude
    }
}
