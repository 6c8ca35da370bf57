/*
 * Writes a notifications-enabled value to the notification repository. withValue must be called
 * first, since an unset pendingValue makes the !! throw, and the value persists for later
 * invocations.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SaveSessionFlag(
    private val sessionRepository: NotificationRepository
) : UseCase<Unit>() {

    private var pendingValue: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val value = pendingValue!!
        sessionRepository.setNotificationsEnabled(value)
        return Unit.toRight()
    }

    fun withValue(value: Boolean): SaveSessionFlag {
        pendingValue = value
        return this
    }
}
