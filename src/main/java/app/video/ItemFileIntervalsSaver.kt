package app.video

import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class ItemFileIntervalsSaver(private val itemRepository: UnitRepository) : UseCase<Unit>() {

    private var unitId: Long? = null
    /**
     * The triples are passed on as given, with no validation or reordering.
     */
    private var intervals: List<Triple<Int, Int, String>>? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        itemRepository.setUnitSensorValues(unitId!!, intervals!!)
        return EitherFactory.toRight(Unit)
    }

    fun withArgs(unitId: Long, settings: List<Triple<Int, Int, String>>): ItemFileIntervalsSaver {
        this.unitId = unitId
        this.intervals = settings
        return this
    }
}
