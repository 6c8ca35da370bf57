package app.session4

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class LogoutTask(
    private val sessionRepository: AppSession,
) : UseCase() {

    /**
     * Only shows the splash screen and always succeeds with Unit.
     */
    override suspend fun invokeUseCase(): Either<Throwable, Unit> {
        sessionRepository.showSplash()
        return EitherFactory.toRight(Unit)
    }
}
