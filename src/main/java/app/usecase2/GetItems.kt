/*
 * Returns the last unit ID held by the unit repository, always as a Right with no failure branch.
 */
package app.usecase2

import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class GetItems(
    private val itemRepository: UnitRepository
) : UseCase<Long>() {

    override suspend fun invokeUseCase(): Either<Failure, Long> {
        val unitId = itemRepository.getLastUnitId()
        return EitherFactory.toRight(unitId)
    }
}
