/*
 * Stores false as the session's first-run flag and wraps the setter's result in a Right, never
 * building a Left itself.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class ResetSessionFlagUseCase(
        private val sessionRepository: AppSession
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        return EitherFactory.toRight(
            sessionRepository.setFirstRun(false)
        )
    }

}
