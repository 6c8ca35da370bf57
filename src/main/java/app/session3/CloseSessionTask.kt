package app.session3

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class CloseSessionTask(private val sessionRepository: AppSession) : UseCase() {

    /**
     * Calls resetFilters and always returns Right; no Left is built here.
     */
    override suspend fun invokeUseCase(): Either<Unit> {
        sessionRepository.resetFilters()
        return Unit.toRight()
    }
}
