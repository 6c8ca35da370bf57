/*
 * Asks the unit repository whether units are synced and wraps the answer as a Right result.
 */
package app.sylatra

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class PendingItemsWorker(private val itemRepository: UnitRepository) : UseCase<Boolean>() {

    /**
     * Never reassigned in this class, so the repository is always asked with true.
     */
    private var enabled = true

    override suspend fun invokeUseCase(): Either<Failure, Boolean> =
        EitherFactory.toRight(itemRepository.isUnitsSynced(enabled))
}
