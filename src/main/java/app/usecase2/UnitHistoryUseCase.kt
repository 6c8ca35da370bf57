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
    private var unitId: Long? = null
    private var page: Int? = null
    private var fromTime: Int? = null
    private var toTime: Int? = null
    private var limit: Int? = null
    /**
     * configure sets this on every call and falls back to false when it is not passed.
     */
    private var ascending: Boolean = false

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // The unit is looked up only when unitId is set. configure must run first, because unitId
        // and page are forced non-null below.
        val unit = unitId?.let { itemRepository.getUnit(it) }
        return EitherFactory.toRight(
            historyRepository.getUnitEvents(
                unit!!,
                unitId!!, page!!, fromTime, toTime, limit, ascending,
            )
        )
    }

    fun configure(
        unitId: Long,
        page: Int,
        fromTime: Int?,
        toTime: Int?,
        limit: Int?,
        ascending: Boolean = false
    ): UnitHistoryUseCase {
        this.unitId = unitId
        this.page = page
        this.fromTime = fromTime
        this.toTime = toTime
        this.limit = limit
        this.ascending = ascending
        return this
    }
}
