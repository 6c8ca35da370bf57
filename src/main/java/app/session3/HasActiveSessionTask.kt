package app.session3

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class HasActiveSessionTask(private val sessionRepository: AppSession) : UseCase<Boolean>() {

    /**
     * The result is whatever isTracksOnHistoryOnboardingEnabled reports, always wrapped as Right.
     */
    override suspend fun invokeUseCase(): Either<Failure, Boolean> = sessionRepository.isTracksOnHistoryOnboardingEnabled().toRight()
}
