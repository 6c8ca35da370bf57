package app.geofence.commands

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SetSessionFlagCommand(private val sessionRepository: AppSession) : UseCase() {
    private var value: Boolean? = null

    override suspend fun invokeUseCase(): Either<Exception, Unit> {
        // setValue accepts null, but a null value throws here.
        sessionRepository.setReportVisible(value!!)
        return Unit.toRight()
    }

    fun setValue(value: Boolean?) = apply {
        this.value = value
    }
}
