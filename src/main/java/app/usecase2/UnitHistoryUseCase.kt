/*
 * Loads the event history for one unit. configure stores the unit id, day offset, speeding options
 * and reload flag on the instance. invokeUseCase then looks up the unit and passes it with those
 * values to getUnitEvents. The result is returned as a right value.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.UnitEventRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.EitherFactory

class UnitHistoryUseCase(
    private val historyRepository: UnitEventRepository,
    private val itemRepository: UnitRepository
) : UseCase<Any>() {
    /**
     * These fields stay set after a run, so invoking again without configure repeats the previous
     * request.
     */
    private var unitId: Long? = null
    private var dayOffset: Int? = null
    private var speedingMode: Int? = null
    private var speedLimit: Int? = null
    private var speedingMinDuration: Int? = null
    private var reload: Boolean = false

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // The unit is looked up only when unitId is set. configure must run first, because unitId
        // and dayOffset are forced non-null below.
        val unit = unitId?.let { itemRepository.getUnit(it) }
        return EitherFactory.toRight(
            historyRepository.getUnitEvents(
                unit!!,
                unitId!!, dayOffset!!, speedingMode, speedLimit, speedingMinDuration, reload,
            )
        )
    }

    /**
     * Returns the same instance for chaining; null speeding values are passed through to the
     * repository unchanged.
     */
    fun configure(
        unitId: Long,
        dayOffset: Int,
        speedingMode: Int?,
        speedLimit: Int?,
        speedingMinDuration: Int?,
        reload: Boolean = false
    ): UnitHistoryUseCase {
        this.unitId = unitId
        this.dayOffset = dayOffset
        this.speedingMode = speedingMode
        this.speedLimit = speedLimit
        this.speedingMinDuration = speedingMinDuration
        this.reload = reload
        return this
    }
}
