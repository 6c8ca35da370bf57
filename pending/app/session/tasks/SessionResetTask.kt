package app.session.tasks

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class SessionResetTask(
    private val sessionRepository: AppSession,
) : UseCase<Unit, Unit>() {
    /**
     * This calls resetAll and never produces a Left, so the result is always Right(Unit).
     */
    override suspend fun invokeUseCase(): Either<Unit, Unit> {
        sessionRepository.resetAll()
        return EitherFactory.toRight(Unit)
    }
}
