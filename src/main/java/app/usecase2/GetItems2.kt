package app.usecase2

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetItems2(private val itemRepository: UnitRepository) : UseCase<Any>() {

    /**
     * Active units are returned untyped as Any; this never fails.
     */
    override suspend fun invokeUseCase(): Either<Failure, Any> {
        return itemRepository.getActiveUnits().toRight()
    }
}
