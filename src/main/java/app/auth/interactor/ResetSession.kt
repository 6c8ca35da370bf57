/*
 * Reads the current auth token, passes it to setErrorMessage on the session repository, then
 * returns Unit as success.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class ResetSession(private val sessionRepository: AppSession) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.setErrorMessage(sessionRepository.getAuthToken())
        return Unit.toRight()
    }
}
