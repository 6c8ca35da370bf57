/*
 * Writes one boolean into the session's report-visible setting and returns Unit as a Right.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SetSessionFlagCommand(private val sessionRepository: AppSession) : UseCase<Unit>() {
    private var value: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.setReportVisible(value!!)
        return Unit.toRight()
    }

    /**
     * This accepts null, but a null left here makes invokeUseCase throw at the !! read.
     */
    fun setValue(value: Boolean?) = apply {
        this.value = value
    }
}
