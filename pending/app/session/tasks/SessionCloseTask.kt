package app.session.tasks

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class SessionCloseTask(
    private val sessionRepository: AppSession,
) : UseCase<Unit, Unit>() {
    /**
     * This only calls clearErrors, unlike SessionResetTask, and it always returns Right(Unit).
     */
    override suspend fun invokeUseCase(): Either<Unit, Unit> {
        sessionRepository.clearErrors()
        return EitherFactory.toRight(Unit)
    }
}
