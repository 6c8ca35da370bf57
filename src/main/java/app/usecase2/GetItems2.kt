/*
 * Use case that returns the unit repository's active units as they come, wrapped as a Right, with
 * no filtering or ordering applied here.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppUnit

class GetItems2(private val itemRepository: UnitRepository) : UseCase<List<AppUnit>>() {

    /**
     * The active units; this never fails.
     */
    override suspend fun invokeUseCase(): Either<Failure, List<AppUnit>> {
        return itemRepository.getActiveUnits().toRight()
    }
}
