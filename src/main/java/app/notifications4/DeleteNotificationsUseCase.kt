/*
 * Clears all messages when no name is set; otherwise marks the messages with that name as read.
 * Calling setName is optional, and a successful run returns Right(Unit).
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class DeleteNotificationsUseCase(
    private val repository: NotificationRepository
) : UseCase<Any>() {

    private var name: String? = null

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // Null and empty names both take the clear-all branch; for example, setName("") clears
        // everything.
        if (name.isNullOrEmpty()) {
            repository.clearMessages()
        } else {
            repository.markMessagesReadByName(name!!)
        }
        return EitherFactory.toRight(Unit)
    }

    fun setName(notificationName: String): DeleteNotificationsUseCase {
        this.name = notificationName
        return this
    }
}
