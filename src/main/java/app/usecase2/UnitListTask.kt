/*
 * Returns the unit repository's groups through toRight, without filtering or changing them.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase

class UnitListTask(private val repository: UnitRepository) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { repository.getGroups() }
}
