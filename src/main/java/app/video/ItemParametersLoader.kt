package app.video

import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.Parameter

class ItemParametersLoader(private val itemRepository: UnitRepository) : UseCase<List<List<Parameter>>>() {

    private var unitId: Long? = null
    /**
     * Defaults to true, but each withArgs call overwrites it.
     */
    private var enabled: Boolean = true

    override suspend fun invokeUseCase(): Either<Failure, List<List<Parameter>>> {
        // The same boolean is passed as the second argument of getUnitParameters, so the selection
        // and the flag always match.
        val params = if (enabled) {
            itemRepository.selectUnit(unitId)
            itemRepository.getUnitParameters(listOf(unitId!!), true)
        } else {
            itemRepository.selectUnit(null)
            itemRepository.getUnitParameters(listOf(unitId!!), false)
        }
        return EitherFactory.toRight(params)
    }

    fun withArgs(unitId: Long, enabled: Boolean): ItemParametersLoader {
        this.unitId = unitId
        this.enabled = enabled
        return this
    }
}
