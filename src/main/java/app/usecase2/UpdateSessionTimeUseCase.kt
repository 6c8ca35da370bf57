/*
 * Reads the server time in milliseconds and stores it through setFocusUnitId, returning a Right
 * around the setter's result.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class UpdateSessionTimeUseCase(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val time = sessionRepository.getServerTime().timeInMs
        return EitherFactory.toRight(sessionRepository.setFocusUnitId(time))
    }

}
