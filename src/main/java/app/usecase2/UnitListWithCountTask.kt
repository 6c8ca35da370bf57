/*
 * Returns a Pair of the repository's groups and its units, fetched one after the other, through
 * toRight.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase

class UnitListWithCountTask(
    private val repository: UnitRepository
) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { Pair(repository.getGroups(), repository.getUnits()) }
}
