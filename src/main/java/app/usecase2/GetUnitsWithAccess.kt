/*
 * Builds the list of units the session can see and, if a mask is set, keeps only units whose
 * access-level bits include it. It then flags the kept units in place for report templates and
 * commands. withAccessLevel stores the mask on the instance before invokeUseCase runs. The mask
 * stays in force for later calls until withAccessLevel is called again, and passing null removes
 * it.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.reports.ItemType

class GetUnitsWithAccess(
    private val itemRepository: UnitRepository,
    private val commandRepository: ObjectDataSource,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: AppSession
) : UseCase<List<AppUnit>>() {

    private var userAccessLevelFilter: Long? = null

    /**
     * Templates are fetched once per call. If any template has item type UNITS, every unit gets
     * hasReportTemplates; both flags are only ever set to true, never cleared.
     */
    private fun markUnitFeatures(units: List<AppUnit>) {
        val templates = reportsRepository.getTemplates()
        units.forEach { unit ->
            val hasReports = templates?.any { tmpl -> tmpl.itemType == ItemType.UNITS } ?: false
            if (templates != null && templates.isNotEmpty() && hasReports) {
                unit.hasReportTemplates = true
            }
            // A unit without an access level gets no command flag.
            val levelBytes = unit.userAccessLevel ?: return@forEach
            val links = commandRepository.getObjectLinks(unit.id, levelBytes)
            if (links.isNotEmpty()) {
                unit.hasCommands = true
            }
        }
    }

    override suspend fun invokeUseCase(): Either<Failure, List<AppUnit>> {
        val isSplitView = sessionRepository.isSignedIn()
        // An expired session takes the visible units directly. Otherwise units from all groups are
        // flattened and duplicates by id are dropped, keeping the first occurrence.
        val rawUnits = if (sessionRepository.isExpired()) {
            itemRepository.getVisibleUnits(isSplitView)
        } else {
            val list = mutableListOf<AppUnit>()
            for ((group, members) in itemRepository.getUnitsByGroup(isSplitView)) {
                for (u in members) list.add(u)
            }
            val seen = mutableSetOf<Long>()
            list.filter { seen.add(it.id) }
        }
        val filterByAccess = userAccessLevelFilter
        val units = if (filterByAccess != null) {
            // Keeps a unit only if its level has every bit of the mask: mask 0b0101 keeps level
            // 0b0111 but drops 0b0100. A missing level counts as 0.
            rawUnits.filter { ((it.userAccessLevel ?: 0L) and filterByAccess) == filterByAccess }
        } else {
            rawUnits
        }
        markUnitFeatures(units)
        return units.toRight()
    }

    fun withAccessLevel(userAccessLevelFilter: Long? = null): GetUnitsWithAccess {
        this.userAccessLevelFilter = userAccessLevelFilter
        return this
    }
}
