/*
 * Hides the session menu through the session store and always reports success with Unit; no
 * failure path is produced here.
 */
package app.usecase2

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

/**
 * Фасад для очистки сессии пользователя.
 */
class ClearSession(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.hideMenu()
        return EitherFactory.toRight(Unit)
    }
}
