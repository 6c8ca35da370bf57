/*
 * Exposes NotificationRepository.getUnreadNotificationNames as a UseCase producing List<String>,
 * so callers receive the list wrapped in Right.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationType

class GetNotificationTypesUseCase(
    private val repository: NotificationRepository
) : UseCase<List<String>>() {
    /**
     * Returns the getUnreadNotificationNames result unchanged; this use case takes no parameters.
     */
    override suspend fun invokeUseCase(): Either<Failure, List<String>> {
        return EitherFactory.toRight(repository.getUnreadNotificationNames())
    }
}
