package app.session.tasks

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class SessionCloseTask(
    private val sessionRepository: AppSession,
) : UseCase<Unit>() {
    /**
     * This only calls incrementLaunchCount, unlike SessionResetTask, and it always returns Right(Unit).
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.incrementLaunchCount()
        return EitherFactory.toRight(Unit)
    }
}
