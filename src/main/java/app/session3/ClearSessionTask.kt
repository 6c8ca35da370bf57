package app.session3

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class ClearSessionTask(private val sessionRepository: AppSession) : UseCase() {

    /**
     * Calls closeTrackCard and always returns Right; no Left is built here.
     */
    override suspend fun invokeUseCase(): Either<Unit> {
        sessionRepository.closeTrackCard()
        return Unit.toRight()
    }
}
