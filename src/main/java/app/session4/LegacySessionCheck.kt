/*
 * Reports whether the session counts as legacy: false once the server time passes a fixed
 * threshold, otherwise the repository's trial-mode flag, wrapped as a Right.
 */
package app.session4

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class LegacySessionCheck(
    private val sessionRepository: AppSession,
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        val isLegacy = if (sessionRepository.getServerTime().time > 1690848000) {
            false
        } else {
            sessionRepository.isTrialMode()
        }

        return EitherFactory.toRight(isLegacy)
    }

    companion object
}
