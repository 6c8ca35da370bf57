package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class DisableSessionFlagUseCase(
        private val sessionRepository: AppSession
) : UseCase<Unit>() {

    /**
     * Sets the info tooltip flag to false; returns a Right carrying the setter's result.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        return EitherFactory.toRight(
            sessionRepository.setInfoTooltipShown(false)
        )
    }

}
