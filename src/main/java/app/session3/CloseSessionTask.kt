package app.session3

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class CloseSessionTask(private val sessionRepository: AppSession) : UseCase<Unit>() {

    /**
     * Calls disableVideoOnboarding and always returns Right; no Left is built here.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.disableVideoOnboarding()
        return Unit.toRight()
    }
}
