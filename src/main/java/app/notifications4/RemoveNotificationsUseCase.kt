/*
 * Deletes messages using one of three strategies selected by setParams, which returns this for
 * chaining. A successful run returns Right(true).
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class RemoveNotificationsUseCase(private val repository: NotificationRepository) : UseCase<Boolean>() {

    private var ids: List<Pair<Long, Long>>? = null
    private var deleteAll = false
    private var name: String? = null

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        // Priority is deleteAll, then a non-empty name, then ids. For example, setParams(null,
        // name = "a") deletes by name, while setParams(listOf(1L to 2L), true) removes everything
        // and ignores the ids.
        when {
            deleteAll -> repository.removeAllMessages()

            // When neither earlier case applies, ids must be non-null, or NullPointerException is
            // thrown.
            name?.isNotEmpty() == true -> repository.deleteMessages(name!!)

            else -> repository.removeMessages(ids!!)
        }

        return EitherFactory.toRight(true)
    }

    fun setParams(
        ids: List<Pair<Long, Long>>?,
        deleteAll: Boolean = false,
        name: String? = null
    ): RemoveNotificationsUseCase {
        this.ids = ids
        this.deleteAll = deleteAll
        this.name = name
        return this
    }
}
