/*
 * Passes the pairs set through setPairs to one of two stale-message removal calls on
 * NotificationRepository, optionally scoped by name. A successful run returns Right(true).
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class UpdateNotificationsUseCase(private val repository: NotificationRepository) : UseCase<Boolean>() {

    private var pairs: List<Pair<Long, Long>>? = null
    private var name: String? = null

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        // A non-empty name selects removeStaleMessagesByName; otherwise removeStaleMessages is
        // used. pairs must be non-null in both cases.
        if (name?.isNotEmpty() == true) {
            repository.removeStaleMessagesByName(name!!, pairs!!)
        } else repository.removeStaleMessages(pairs!!)
        return EitherFactory.toRight(true)
    }

    /**
     * name defaults to null, so setPairs(list) alone takes the unscoped removeStaleMessages
     * branch. Null pairs are accepted here but throw when the use case runs.
     */
    fun setPairs(pairs: List<Pair<Long, Long>>?, name: String? = null): UpdateNotificationsUseCase {
        this.pairs = pairs
        this.name = name
        return this
    }
}
