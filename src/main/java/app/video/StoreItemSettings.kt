package app.video

import app.gateway.AppSession
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class StoreItemSettings(
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        itemRepository.getUnitPositions(sessionRepository.getAuthToken(), unitId!!, startTime!!, endTime!!)
        return EitherFactory.toRight(Unit)
    }

    /**
     * All three values must be set here before invocation, because invokeUseCase unwraps them with
     * !!.
     */
    fun withArgs(unitId: Long, startTime: Long, endTime: Long): StoreItemSettings {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
        return this
    }
}
