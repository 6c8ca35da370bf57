/*
 * Logout step that only disables the icons promo in the session repository, then returns
 * Right(Unit).
 */
package app.session4

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class LogoutTask(
    private val sessionRepository: AppSession,
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.disableIconsPromo()
        return EitherFactory.toRight(Unit)
    }
}
