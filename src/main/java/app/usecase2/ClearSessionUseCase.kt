/*
 * Clears the session's user data and wraps whatever clearUserData returns in a Right, so this use
 * case never builds a Left itself.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class ClearSessionUseCase(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {
    
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        return EitherFactory.toRight(
            sessionRepository.clearUserData()
        )
    }

}
