/*
 * Clears all session state through resetAll and always returns Right(Unit), because no exception
 * from resetAll is caught here.
 */
package app.session.tasks

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class SessionResetTask(
    private val sessionRepository: AppSession,
) : UseCase<Unit>() {
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.resetAll()
        return EitherFactory.toRight(Unit)
    }
}
