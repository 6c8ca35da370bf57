/*
 * Reports whether notifications are muted, read from the notification repository and always
 * returned as a Right.
 */
package app.usecase2

import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

/**
 * Фасад для получения состояния сессии.
 */
class GetSessionState(
    private val sessionRepository: NotificationRepository
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        return EitherFactory.toRight(sessionRepository.isMuted())
    }
}
