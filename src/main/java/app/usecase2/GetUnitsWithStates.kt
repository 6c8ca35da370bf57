/*
 * Builds a map from each visible unit to its current state, flags units for report templates and
 * commands, and caches the map on the instance. invokeUseCase serves the cached map when it is
 * non-empty and younger than CACHE_DURATION_MILLIS. Otherwise it reloads states and units, marks
 * them, and replaces both the cache and its timestamp.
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
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

class GetUnitsWithStates(
    private val itemRepository: UnitRepository,
    private val commandRepository: ObjectDataSource,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: AppSession
) : UseCase<Map<AppUnit, UnitState?>>() {

    /**
     * Starts empty with a load time of 0, so the first call always loads; an empty result is never
     * served from the cache.
     */
    private var cachedUnitStates: Map<AppUnit, UnitState?> = emptyMap()
    private var lastLoadTime: Long = 0L

    private fun markUnitFeatures(units: Map<AppUnit, UnitState?>) {
        val templates = reportsRepository.getTemplates()
        units.keys.forEach { unit ->
            val hasReports = templates?.any { tmpl -> tmpl.itemType == ItemType.UNITS } ?: false
            if (templates != null && templates.isNotEmpty() && hasReports) {
                unit.hasReportTemplates = true
            }
            val levelBytes = unit.userAccessLevel ?: return@forEach
            val links = commandRepository.getObjectLinks(unit.id, levelBytes)
            if (links.isNotEmpty()) {
                unit.hasCommands = true
            }
        }
    }

    override suspend fun invokeUseCase(): Either<Failure, Map<AppUnit, UnitState?>> {
        // Example: after a load at 10000 ms, a call at 11500 ms sees 1500 < 2000 and reuses the
        // cache, while a call at 12000 ms reloads.
        val cacheExpired = System.currentTimeMillis() - lastLoadTime >= CACHE_DURATION_MILLIS
        if (cachedUnitStates.isNotEmpty() && !cacheExpired) {
            return cachedUnitStates.toRight()
        }

        // States are looked up by unit id; a null state map or a missing id leaves that unit
        // mapped to null.
        val states = itemRepository.getUnitStates()
        val isSplitView = sessionRepository.isSignedIn()
        val units = mutableMapOf<AppUnit, UnitState?>()

        // An expired session uses the visible units; otherwise every group's members are added,
        // keyed by the unit itself.
        if (sessionRepository.isExpired()) {
            itemRepository.getVisibleUnits(isSplitView).forEach { unit ->
                units[unit] = states?.get(unit.id)
            }
        } else {
            for ((_, members) in itemRepository.getUnitsByGroup(isSplitView)) {
                for (unit in members) units[unit] = states?.get(unit.id)
            }
        }

        markUnitFeatures(units)
        lastLoadTime = System.currentTimeMillis()
        cachedUnitStates = units
        return units.toRight()
    }

    companion object {
        const val CACHE_DURATION_MILLIS = 2000L
    }
}
