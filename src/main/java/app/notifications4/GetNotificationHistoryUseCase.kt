/*
 * Fetches a page of messages for one name via getMessagesPage, using the name and page size set
 * through setNameAndLimit. Running without that call throws NullPointerException.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationMessage

class GetNotificationHistoryUseCase(
    private val repository: NotificationRepository
) : UseCase<List<NotificationMessage>>() {

    private var name: String? = null
    private var limit: Int? = null

    override suspend fun invokeUseCase(): Either<Failure, List<NotificationMessage>> {
        // The limit is passed on as given, and zero or negative values are not checked here.
        return EitherFactory.toRight(repository.getMessagesPage(name!!, limit!!))
    }

    /**
     * Calling with only a name, for example setNameAndLimit("x"), requests a page of 200.
     */
    fun setNameAndLimit(notificationName: String, limit: Int = 200): GetNotificationHistoryUseCase {
        this.name = notificationName
        this.limit = limit
        return this
    }

}
