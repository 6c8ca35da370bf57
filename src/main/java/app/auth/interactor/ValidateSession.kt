/*
 * Checks the stored auth token. An empty token yields Failure.EmptySessionToken on the left side.
 * Otherwise the token is passed to setUserName and Unit is returned as success.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toLeft
import app.usecase.toRight

class ValidateSession(private val sessionRepository: AppSession) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val token = sessionRepository.getAuthToken()
        return if (token.isEmpty())
            Failure.EmptySessionToken.toLeft()
        else {
            sessionRepository.setUserName(token)
            Unit.toRight()
        }
    }
}
