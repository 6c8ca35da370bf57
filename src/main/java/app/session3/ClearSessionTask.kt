package app.session3

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class ClearSessionTask(private val sessionRepository: AppSession) : UseCase<Unit>() {

    /**
     * Calls disableTracksOnHistoryOnboarding and always returns Right; no Left is built here.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.disableTracksOnHistoryOnboarding()
        return Unit.toRight()
    }
}
