/*
 * Gathers the session's units with their latest states, marks each unit's command, report-template
 * and video capabilities, and hands the result to the geofence repository for grouping.
 * invokeUseCase first collects resource ids as strings and reads the sign-in and expiry state. It
 * then builds a unit-to-state map and runs the three flag passes in place on the AppUnit keys.
 * Those passes change the shared unit objects, so they must run before grouping for the grouped
 * units to carry the flags.
 */
package unitstatus

import app.access.VideoAccessPolicy
import app.gateway.GeoFenceRepository
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.AppSession
import app.gateway.UnitRepository
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.reports.ItemType

class GeoFenceUnitsUseCase(private val geoFenceRepository: GeoFenceRepository,
                           private val itemRepository: UnitRepository,
                           private val sessionRepository: AppSession,
                           private val commandRepository: ObjectDataSource,
                           private val reportsRepository: ReportRepository) : UseCase<Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>>() {

    /**
     * Sets hasCommands only when the unit's object links for its access level are non-empty; it
     * never clears a flag already set.
     */
    private fun applyCommandFlags(units: Map<AppUnit, UnitState?>) {
        units.entries.forEach {
            // A unit without a userAccessLevel gets no command flag.
            val linksRight = it.key.userAccessLevel?.let { level -> commandRepository.getObjectLinks(it.key.id, level) } ?: return@forEach
            if (linksRight.isNotEmpty()) {
                it.key.hasCommands = true
            }
        }
    }

    private fun applyReportTemplateFlags(units: Map<AppUnit, UnitState?>) {
        val allTemplates = reportsRepository.getTemplates()
        units.entries.forEach {
            // The test looks only at the template list, so every unit gets the same answer: true
            // if any template targets units.
            val unitTemplates = allTemplates?.find { template -> template.itemType == ItemType.UNITS } != null
            if (allTemplates != null && allTemplates.isNotEmpty() && unitTemplates) {
                it.key.hasReportTemplates = true
            }
        }
    }

    private fun applyVideoFlags(units: Map<AppUnit, UnitState?>) {
        val channelsByUnits = sessionRepository.getVideoUnits()
        VideoAccessPolicy.applyVideoAccessToUnits(units.keys, channelsByUnits)
    }

    /**
     * With showUnassigned the visible-unit list is used as is; otherwise group lists are
     * flattened, and a unit in several groups is kept once, first occurrence by id.
     */
    private fun getUnits(showUnassigned: Boolean, isAuthorized: Boolean): List<AppUnit> {
        return if (showUnassigned) {
            itemRepository.getVisibleUnits(isAuthorized)
        } else {
            val unitsByGroup = itemRepository.getUnitsByGroup(isAuthorized)
            val all = mutableListOf<AppUnit>()
            unitsByGroup.forEach { entry ->
                entry.value.forEach { unit ->
                    all.add(unit)
                }
            }
            all.distinctBy { it.id }
        }
    }

    override suspend fun invokeUseCase(): Either<Failure, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>> {
        val resources = itemRepository.getResources()
        val resourceIds = arrayListOf<String>()
        resources.forEach {
            resourceIds.add(it.id.toString())
        }

        val authorized = sessionRepository.isSignedIn()
        val offlineMode = sessionRepository.isExpired()

        val unitStates = itemRepository.getUnitStates()
        val units = getUnits(offlineMode, authorized)
        // A unit with no entry in unitStates, or with unitStates null, maps to a null state.
        val unitList = units.associateWithTo(mutableMapOf()) {
            unitStates?.get(it.id)
        }

        applyCommandFlags(unitList)
        applyReportTemplateFlags(unitList)
        applyVideoFlags(unitList)

        return EitherFactory.toRight(
                geoFenceRepository.groupUnitsByGeoFence(unitList.toList() as List<Pair<AppUnit, UnitState>>, resourceIds))
    }
}
