package app.video

import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class UnitFileIntervalsLoader(private val repository: UnitRepository) : UseCase<Any>() {

    private var unitId: Long? = null

    /**
     * An unset unitId, a missing key or a null entry all give Left(Failure.NotFound); for example,
     * withArgs(7) with no key 7 in the map.
     */
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        unitId?.let { id ->
            repository.getUnitSensorValues(longArrayOf(id))[id]
                ?.let { EitherFactory.toRight(it) }
        } ?: EitherFactory.toLeft(Failure.NotFound)

    fun withArgs(unitId: Long): UnitFileIntervalsLoader {
        this.unitId = unitId
        return this
    }
}
