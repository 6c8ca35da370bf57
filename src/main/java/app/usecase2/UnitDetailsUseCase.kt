/*
 * Loads one unit and its state by the id from setUnitId, which must be called first, or the
 * assertions throw. The unit is flagged as having report templates when any template targets
 * units. The video access policy then gets the commands and settings stored for its id, or empty
 * lists and a false presence flag when none exist. The returned state may be null.
 */
package app.usecase2

import app.access.VideoAccessPolicy
import app.failure.Failure
import app.gateway.AppSession
import app.gateway.ReportRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

class UnitDetailsUseCase(
    private val itemRepository: UnitRepository,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: AppSession,
) : UseCase<Pair<AppUnit, UnitState?>>() {

    private var unitId: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, Pair<AppUnit, UnitState?>> {
        val state = itemRepository.getUnitState(unitId!!)
        val unit = itemRepository.getUnit(unitId!!)
        val videoUnits = sessionRepository.getVideoUnits()

        val templates = reportsRepository.getTemplates()
        if (templates != null) {
            // A null template list leaves the flag untouched; this code only ever sets it to true.
            val selectedTemplates = templates.filter { it.itemType == ItemType.UNITS }
            if (selectedTemplates.isNotEmpty() && selectedTemplates.size > 0)
                unit.hasReportTemplates = true
        }

        val commands = videoUnits[unit.id]?.videoCommands ?: listOf()
        val settings = videoUnits[unit.id]?.videoSettings ?: listOf()
        VideoAccessPolicy.applyVideoAccess(unit, commands, settings, videoUnits.contains(unit.id))
        return EitherFactory.toRight(Pair(unit, state))
    }

    fun setUnitId(unitId: Long): UnitDetailsUseCase {
        this.unitId = unitId
        return this
    }
}
