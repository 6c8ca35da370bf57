/*
 * Searches units by the id last stored through setUnitId and returns the repository's list as a
 * Right. The id stays in this instance across invocations until setUnitId is called again.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.SimpleUnit

class LoadUnitUseCase(
    private val repository: UnitRepository,
) : UseCase<List<SimpleUnit>>() {

    private var unitId: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, List<SimpleUnit>> {
        return EitherFactory.toRight(repository.searchUnits(unitId))
    }

    /**
     * A null id, the default, is passed to searchUnits unchanged.
     */
    fun setUnitId(unitId: Long? = null): LoadUnitUseCase {
        this.unitId = unitId
        return this
    }
}
