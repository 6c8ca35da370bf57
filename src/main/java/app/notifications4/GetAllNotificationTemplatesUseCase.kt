/*
 * Wraps the repository's notification templates in Right without reordering them. Unlike the
 * sorted variant, it takes no parameters.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationTemplate

class GetAllNotificationTemplatesUseCase(
    private val repository: NotificationRepository
) : UseCase<List<NotificationTemplate>>() {
    override suspend fun invokeUseCase(): Either<Failure, List<NotificationTemplate>> {
        return EitherFactory.toRight(repository.getNotificationTemplates())
    }
}
