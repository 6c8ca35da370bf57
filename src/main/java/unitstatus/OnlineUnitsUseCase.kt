/*
 * Splits the session's units into ONLINE and OFFLINE sections after flagging their command,
 * report-template and video capabilities. invokeUseCase builds a unit-to-state map, runs the flag
 * passes on the AppUnit keys, and collects each unit's object links by id. It then decides each
 * unit's section from the session's GPRS duration, its connection status and its last update time.
 * Every unit goes into exactly one of the two sections.
 */
package unitstatus

import app.access.VideoAccessPolicy
import app.commands.Command2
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
import com.jalberix.wialon.domain.entities.reports.ItemType

class OnlineUnitsUseCase(private val itemRepository: UnitRepository,
                         private val commandRepository: ObjectDataSource,
                         private val reportsRepository: ReportRepository,
                         private val sessionRepository: AppSession) : UseCase<Map<UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>>() {

    /**
     * Sets hasCommands only for units whose access level yields a non-empty link list; it does not
     * reset the flag.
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
            // The same result applies to every unit, because the check looks only at the template
            // list.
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
     * invokeUseCase passes the session-expired flag here, so an expired session uses the
     * visible-unit list; otherwise grouped units are flattened and deduplicated by id.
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
        val units = getUnits(offlineMode, authorized)
        val unitList = units.associateWithTo(mutableMapOf()) { unitStates?.get(it.id) }

        applyCommandFlags(unitList)
        applyReportTemplateFlags(unitList)
        applyVideoFlags(unitList)

        // Units without a userAccessLevel get no entry, so their lookup below returns null.
        val commands = hashMapOf<Long, List<Command2>>()
        unitList.forEach { entry ->
            entry.key.userAccessLevel?.let { userAccessLevel ->
                val linksRight = commandRepository.getObjectLinks(entry.key.id, userAccessLevel)
                commands[entry.key.id] = linksRight
            }
        }

        // Both sections are created up front, so each is present in the result even when empty.
        val sections = mutableMapOf(
                UnitStatusCategory.ONLINE to mutableListOf<Map.Entry<AppUnit, UnitState?>>(),
                UnitStatusCategory.OFFLINE to mutableListOf())

        // A null duration is treated as 0, which selects the connection-status rule.
        val focusGroupId = sessionRepository.getGprsDuration() ?: 0L

        unitList.forEach {
            val lastReceived = it.key.lastUpdate
            val itemCommands = commands[it.key.id]
            val hasUdpOrTcpCommand = itemCommands?.find { command ->
                command.connectionType == "tcp" || command.connectionType == "udp"
            }
            val hasCommandChannel = hasUdpOrTcpCommand != null
            var isOnline = hasCommandChannel

            // Without a configured timeout the connection status decides, otherwise the age of the last message
            if (focusGroupId == 0L) {
                isOnline = it.key.connectionStatus == 1
            }

            // && binds tighter than ||: with duration 0 the unit is online when connectionStatus
            // is 1; otherwise its last update plus the duration must exceed server time. Example:
            // duration 300, last update 1000 and server time 1200 give 1300 > 1200, so it is
            // online; at server time 1400 it is offline.
            if (focusGroupId == 0L && isOnline || focusGroupId != 0L
                    && lastReceived != null
                    && lastReceived + focusGroupId > sessionRepository.getServerTime().time) {
                sections[UnitStatusCategory.ONLINE]?.add(it)
            } else {
                sections[UnitStatusCategory.OFFLINE]?.add(it)
            }
        }

        return EitherFactory.toRight(sections)
    }
}
