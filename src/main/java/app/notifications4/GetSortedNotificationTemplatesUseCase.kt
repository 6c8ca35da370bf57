/*
 * Returns the repository's templates sorted by name in natural order, as a new list.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.NaturalOrderComparator
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationTemplate

class GetSortedNotificationTemplatesUseCase(
    private val repository: NotificationRepository
) : UseCase<List<NotificationTemplate>>() {
    override suspend fun invokeUseCase(): Either<Failure, List<NotificationTemplate>> {
        // A template with a null name throws NullPointerException during the sort. A new
        // NaturalOrderComparator is built for every comparison.
        return EitherFactory.toRight(repository.getNotificationTemplates().sortedWith { left, right -> NaturalOrderComparator().compare(left.name!!, right.name!!) })
    }
}
