/*
 * Fetches the messages stored under one name via NotificationRepository.getMessages. setName must
 * be called first, or invokeUseCase throws NullPointerException. An empty name is passed through
 * unchanged.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationMessage

class GetNotificationByNameUseCase(
    private val repository: NotificationRepository,
) : UseCase<List<NotificationMessage>>() {

    private var name: String? = null

    override suspend fun invokeUseCase(): Either<Failure, List<NotificationMessage>> {
        return EitherFactory.toRight(repository.getMessages(name!!))
    }

    fun setName(notificationName: String): GetNotificationByNameUseCase {
        this.name = notificationName
        return this
    }
}
