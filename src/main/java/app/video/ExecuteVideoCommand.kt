package app.video

import app.gateway.AppSession
import app.gateway.ObjectDataSource
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class ExecuteVideoCommand(
    private val commandRepository: ObjectDataSource,
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppSession
) : UseCase<Any>() {

    private var unitId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var cameraId: Int? = null

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // The value returned by the positions call is not kept; only the objects page becomes the
        // Right result.
        itemRepository.getUnitPositions(sessionRepository.getAuthToken(), unitId!!, startTime!!, endTime!!)
        return EitherFactory.toRight(commandRepository.loadObjectsPage(unitId!!, startTime!!, endTime!!, cameraId!!))
    }

    fun withArgs(unitId: Long, startTime: Long, endTime: Long, cameraId: Int): ExecuteVideoCommand {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
        this.cameraId = cameraId
        return this
    }
}
