/*
 * Lists the units visible for the current sign-in state and annotates each one in place before
 * returning that same list. annotateUnits fetches the templates once: if any targets units, every
 * unit gets hasReportTemplates. A unit also gets hasCommands when the command source returns links
 * for its id and access level. Both flags are only ever set to true here.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.reports.ItemType

class UnitListUseCase(
    private val itemRepository: UnitRepository,
    private val commandRepository: ObjectDataSource,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: AppSession,
) : UseCase<List<AppUnit>>() {

    private fun annotateUnits(units: List<AppUnit>) {
        val template = reportsRepository.getTemplates()
        // The template check runs for each unit, but its answer is the same for all units in one
        // call.
        for (unit in units) {
            if (template?.any { it.itemType == ItemType.UNITS } == true) {
                unit.hasReportTemplates = true
            }
            // A unit without a userAccessLevel gets no command flag.
            val objectLinks = unit.userAccessLevel?.let { commandRepository.getObjectLinks(unit.id, it) }.orEmpty()
            if (objectLinks.isNotEmpty()) unit.hasCommands = true
        }
    }

    private var accessFilter: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, List<AppUnit>> {
        val isAuthorized = sessionRepository.isSignedIn()
        var visibleUnits = itemRepository.getVisibleUnits(isAuthorized)
        if (accessFilter != null) {
            visibleUnits = visibleUnits.filter { (it.userAccessLevel ?: 0L) and accessFilter!! == accessFilter!! }
        }
        annotateUnits(visibleUnits)
        return EitherFactory.toRight(visibleUnits)
    }

}
