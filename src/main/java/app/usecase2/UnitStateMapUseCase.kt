/*
 * Builds a map from each unit visible for the current sign-in state to its latest state, then
 * annotates the unit keys in place. States are matched by unit id, and a unit with no entry, or a
 * null state map, maps to null. Report-template and command flags are set as for the unit list;
 * the video access policy then updates the keys from the session's video units.
 */
package app.usecase2

import app.access.VideoAccessPolicy
import app.failure.Failure
import app.gateway.AppSession
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

class UnitStateMapUseCase(
    private val itemRepository: UnitRepository,
    private val commandRepository: ObjectDataSource,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: AppSession,
) : UseCase<Map<AppUnit, UnitState?>>() {

    private fun annotateUnits(map: Map<AppUnit, UnitState?>) {
        val template = reportsRepository.getTemplates()
        for (u in map) {
            if (template?.any { it.itemType == ItemType.UNITS } == true) {
                u.key.hasReportTemplates = true
            }
            // A unit key without a userAccessLevel gets no command flag.
            val objectLinks = u.key.userAccessLevel?.let { commandRepository.getObjectLinks(u.key.id, it) }.orEmpty()
            if (objectLinks.isNotEmpty()) u.key.hasCommands = true
        }
    }

    private fun updateUnitCache(map: Map<AppUnit, UnitState?>) {
        VideoAccessPolicy.applyVideoAccessToUnits(map.keys, sessionRepository.getVideoUnits())
    }

    override suspend fun invokeUseCase(): Either<Failure, Map<AppUnit, UnitState?>> {
        val isAuthorized = sessionRepository.isSignedIn()
        val stateMap = itemRepository.getUnitStates()
        val visibleUnits = itemRepository.getVisibleUnits(isAuthorized)
        // Visible units 5 and 9 with a state only for 5 give 5 to its state and 9 to null; states
        // for units that are not visible are dropped.
        val map = visibleUnits.associateWith { stateMap?.get(it.id) }
        annotateUnits(map)
        updateUnitCache(map)
        return EitherFactory.toRight(map)
    }

}
