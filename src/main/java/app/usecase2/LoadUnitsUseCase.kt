/*
 * Inside executeUseCase, builds a map from each group to its units, with each unit's current state
 * taken from the repository's state map by unit id. A null state map or a missing id gives a null
 * state. Three steps then set command, report-template and video flags on the group and unit
 * objects in place. The same map is returned as the result.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.access.VideoAccessPolicy
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.video.VideoUnit
import kotlinx.coroutines.flow.Flow

class LoadUnitsUseCase(
    private val itemRepository: UnitRepository,
    private val session: AppSession,
    private val commandRepository: ObjectDataSource,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: AppSession
) : UseCase<Map<Group, Map<AppUnit, UnitState?>>>() {

    fun observeUnits(): Flow<Either<Failure, Map<Group, Map<AppUnit, UnitState?>>>> =
        executeUseCase {
            val sessionId = session.isSignedIn()
            val unitStateMap = itemRepository.getUnitStates()
            val baseMap = itemRepository.getUnitsByGroup(sessionId)

            val enrichedMap: Map<Group, Map<AppUnit, UnitState?>> =
                baseMap.mapValues { (_, units) ->
                    units.associateWith { unit ->
                        unitStateMap?.get(unit.id)
                    }
                }

            markCommandUnits(enrichedMap)
            markReportTemplates(enrichedMap)
            markVideoUnits(enrichedMap)

            enrichedMap
        }

    /**
     * A group is flagged when any of its units has a non-empty link list. Flags are only set to
     * true here, never cleared.
     */
    private fun markCommandUnits(map: Map<Group, Map<AppUnit, UnitState?>>) {
        val provider = commandRepository

        for ((group, units) in map) {
            for (unit in units.keys) {
                // A unit without a userAccessLevel gets no command flag.
                val commands = unit.userAccessLevel?.let { provider.getObjectLinks(unit.id, it) }.orEmpty()
                if (commands.isNotEmpty()) {
                    group.hasCommands = true
                    unit.hasCommands = true
                }
            }
        }
    }

    /**
     * Templates are fetched once. For each unit, the group is flagged if any template has type
     * GROUPS, and the unit is flagged if any has type UNITS. For example, a list with only a UNITS
     * template flags every unit but no group. A null or empty list flags nothing.
     */
    private fun markReportTemplates(map: Map<Group, Map<AppUnit, UnitState?>>) {
        val templates = reportsRepository.getTemplates()

        for ((group, units) in map) {
            for (unit in units.keys) {
                val groupTpl = templates?.firstOrNull { it.itemType == ItemType.GROUPS }
                if (!templates.isNullOrEmpty() && groupTpl != null) {
                    group.hasReportTemplates = true
                }
                val unitTpl = templates?.firstOrNull { it.itemType == ItemType.UNITS }
                if (!templates.isNullOrEmpty() && unitTpl != null) {
                    unit.hasReportTemplates = true
                }
            }
        }
    }

    /**
     * Video access is applied separately to each group's unit set, and is skipped entirely when
     * the session holds no video units.
     */
    private fun markVideoUnits(map: Map<Group, Map<AppUnit, UnitState?>>) {
        val videoData: Map<Long, VideoUnit> = sessionRepository.getVideoUnits()
        if (videoData.isNotEmpty()) {
            for (units in map.values) {
                VideoAccessPolicy.applyVideoAccessToUnits(units.keys, videoData)
            }
        }
    }
}
