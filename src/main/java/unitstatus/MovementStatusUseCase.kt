/*
 * Sorts the session's units into status buckets after flagging each unit's command,
 * report-template and video capabilities. invokeUseCase builds a unit-to-state map, runs the three
 * flag passes on the AppUnit keys, and creates the empty buckets. It then places each map entry by
 * its position, state and last update. Each unit lands in exactly one movement bucket, and video
 * units also go into VIDEO when that bucket exists.
 */
package unitstatus

import app.access.VideoAccessPolicy
import app.gateway.AppSession
import app.gateway.ObjectDataSource
import app.gateway.ReportRepository
import app.gateway.UnitRepository
import app.prefs.ViewState
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

class MovementStatusUseCase(
        private val itemRepository: UnitRepository,
        private val commandRepository: ObjectDataSource,
        private val reportsRepository: ReportRepository,
        private val sessionRepository: AppSession
) : UseCase<Map<UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>>() {

    /**
     * Marks hasCommands when the unit has a non-empty list of object links for its access level; a
     * flag already true is left as is.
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
            // Depends only on the template list, so every unit gets the same result.
            val unitTemplates = allTemplates?.find { it.itemType == ItemType.UNITS } != null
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
     * VIDEO is added only when ViewState.isRouteSearchReady is true; without it, video units are
     * still checked below, but the null-safe add drops them.
     */
    private fun createCategoryBuckets(): MutableMap<UnitStatusCategory, MutableList<Map.Entry<AppUnit, UnitState?>>> {
        val categories = mutableMapOf(
                Pair(UnitStatusCategory.MOVING, mutableListOf<Map.Entry<AppUnit, UnitState?>>()),
                Pair(UnitStatusCategory.STATIONARY, mutableListOf()),
                Pair(UnitStatusCategory.STATIONARY_IGNITION_ON, mutableListOf()),
                Pair(UnitStatusCategory.NO_CURRENT_DATA, mutableListOf()),
                Pair(UnitStatusCategory.NO_MESSAGES, mutableListOf()),
                Pair(UnitStatusCategory.DATA_DETERMINED_BY_LBS, mutableListOf())
        )

        val routeSearchReady = ViewState.isRouteSearchReady
        if (routeSearchReady) {
            categories[UnitStatusCategory.VIDEO] = mutableListOf()
        }
        return categories
    }

    /**
     * Flattens grouped units and removes duplicates by id unless showUnassigned asks for the
     * visible-unit list.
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

    override suspend fun invokeUseCase(): Either<Failure, Map<UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>> {
        val authorized = sessionRepository.isSignedIn()
        val offlineMode = sessionRepository.isExpired()

        val unitStates = itemRepository.getUnitStates()
        // The expired flag selects the visible-unit list; otherwise units come from groups.
        val units = getUnits(offlineMode, authorized)
        val unitList = units.associateWithTo(mutableMapOf()) { unitStates?.get(it.id) }

        applyCommandFlags(unitList)
        applyReportTemplateFlags(unitList)
        applyVideoFlags(unitList)

        val categoryList = createCategoryBuckets()

        unitList.forEach {
            val lastState = it.key.position
            val parameters = it.value
            // Ignition defaults to false when the unit has no state, and is forced false below
            // when there is no position.
            var isIgnitionOn = parameters?.ignition ?: false
            var currentDataTimeoutSeconds = sessionRepository.getUserMoveDuration()
            val now = sessionRepository.getServerTime()

            var isDeterminedByLbs = false
            var isNoCurrentData = false
            var isMoving = false
            if (lastState != null) {
                isMoving = lastState.speed > 0
                val flag = lastState.flag
                // Counts as LBS only when stationary and either no flag is present or bit 0x20000
                // is set in it.
                isDeterminedByLbs = lastState.speed <= 0 && (flag == null || (flag and 0x20000L) != 0L)
                // Fall back to one hour when the configured timeout is out of range
                if (currentDataTimeoutSeconds !in 60L..59940L) {
                    currentDataTimeoutSeconds = 60L * 60L
                }
                // Example: timeout 600, now 10000 and position time 9000 give an age of 1000,
                // which exceeds 600, so the unit has no current data; a timeout of 30 is first
                // replaced by 3600.
                isNoCurrentData = currentDataTimeoutSeconds < now.time - lastState.time
            } else {
                // Without a position the unit is neither moving, stale nor LBS, so it falls to
                // NO_MESSAGES or STATIONARY.
                isIgnitionOn = false
            }

            if (it.key.isVideoUnit) {
                categoryList[UnitStatusCategory.VIDEO]?.add(it)
            }

            // Order sets priority: a missing last update wins over staleness, staleness over LBS,
            // and LBS over ignition and movement, so a moving but stale unit is NO_CURRENT_DATA.
            if (it.key.lastUpdate == null) {
                categoryList[UnitStatusCategory.NO_MESSAGES]?.add(it)
            } else if (isNoCurrentData) {
                categoryList[UnitStatusCategory.NO_CURRENT_DATA]?.add(it)
            } else if (isDeterminedByLbs) {
                categoryList[UnitStatusCategory.DATA_DETERMINED_BY_LBS]?.add(it)
            } else if (isIgnitionOn && !isMoving) {
                categoryList[UnitStatusCategory.STATIONARY_IGNITION_ON]?.add(it)
            } else if (isMoving) {
                categoryList[UnitStatusCategory.MOVING]?.add(it)
            } else {
                categoryList[UnitStatusCategory.STATIONARY]?.add(it)
            }
        }

        return EitherFactory.toRight(categoryList)
    }

    companion object
}
