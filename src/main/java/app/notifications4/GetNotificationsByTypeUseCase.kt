/*
 * Fetches messages for one type id via getMessagesByType. Unlike the other use cases here, the
 * field is passed without a non-null assertion. Running before setType therefore hands null to the
 * repository instead of throwing.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationMessage

class GetNotificationsByTypeUseCase(
    private val repository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {

    private var type: Int? = null

    override suspend fun invokeUseCase(): Either<Failure, List<NotificationMessage>> {
        return EitherFactory.toRight(repository.getMessagesByType(type))
    }

    fun setType(typeId: Int): GetNotificationsByTypeUseCase {
        this.type = typeId
        return this
    }
}
