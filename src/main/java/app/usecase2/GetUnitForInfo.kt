/*
 * Assembles the unit info screen model from session info sections, unit state, the unit and an
 * optional unit property. withUnit must run first, and the unit is marked shared before any reads.
 */
package app.usecase2

import app.gateway.AppSession
import app.gateway.UnitRepository
import app.gateway.UnitSharingGateway
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.UnitForInfo

/**
 * Фасад для загрузки данных для экрана информации об объекте.
 */
class GetUnitForInfo(
    private val eventsRepository: UnitSharingGateway,
    private val sessionRepository: AppSession,
    private val itemRepository: UnitRepository
) : UseCase<UnitForInfo>() {

    private var unitId: Long? = null
    /**
     * Defaults to false; passed to setUnitShared along with the unit ID.
     */
    private var notifyEvents: Boolean = false

    override suspend fun invokeUseCase(): Either<Failure, UnitForInfo> {
        val infoSections = sessionRepository.getInfoSections()
        // unitId!! throws if withUnit was never called.
        eventsRepository.setUnitShared(unitId!!, notifyEvents)
        val unitState = itemRepository.getUnitState(unitId!!)
        val unit = itemRepository.getUnit(unitId!!)
        val unitProperty = try {
            // Any exception, including a missing hardware value, yields a null property instead of
            // a failure.
            itemRepository.getUnitProperty(unit.hardware!!, sessionRepository.getAuthToken())
        } catch (e: Exception) {
            null
        }
        val unitForInfo = UnitForInfo(infoSections, unit, unitState, unitProperty)
        return EitherFactory.toRight(unitForInfo)
    }

    fun withUnit(unitId: Long, notifyEvents: Boolean): GetUnitForInfo {
        this.unitId = unitId
        this.notifyEvents = notifyEvents
        return this
    }
}
