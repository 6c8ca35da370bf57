/*
 * Persists one NotificationMessage via saveMessage and returns Right(true). setMessage must be
 * called first, or invokeUseCase throws NullPointerException before reaching the repository. The
 * message stays set for later runs.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationMessage

class SaveNotificationMessageUseCase(private val repository: NotificationRepository) :
    UseCase<Boolean>() {

    private var message: NotificationMessage? = null

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        repository.saveMessage(message!!)
        return EitherFactory.toRight(true)
    }

    fun setMessage(message: NotificationMessage): SaveNotificationMessageUseCase {
        this.message = message
        return this
    }
}
