/*
 * Fetches unread messages for a name and a type id via getUnreadMessages. Both fields must be
 * non-null when invokeUseCase runs; otherwise NullPointerException is thrown before the repository
 * is reached.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationMessage

class GetNotificationResourceUseCase(
    private val repository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {

    private var name: String? = null
    private var typeId: Int? = null

    override suspend fun invokeUseCase(): Either<Failure, List<NotificationMessage>> {
        return EitherFactory.toRight(repository.getUnreadMessages(name!!, typeId!!))
    }
}
