/*
 * Serves unit commands by combining the local command store, the remote command API and the
 * session time zone id. Local commands are filtered by access bits, remote templates are cached
 * for the last unit asked for, and remote name lists are matched to unit ids by position.
 */
package app.command

import app.access.ResourceAccessFlag
import app.commands.Command2 as Command
import app.commands.CommandTemplate2 as CommandTemplate
import app.commands.CommandTypeChecker
import app.usecase.ApiException
import app.gateway.ObjectDataSource
import app.mapper.toCommandData
import app.mapper.toCommandDataList
import app.mapper.toRepo
import app.monitoring.AppSettings
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.BaseRepository

/**
 * Repository for Unit Command
 */
class UnitCommandRepository(
    private val remote: RemoteCommandApi,
    private val local: LocalCommandSource,
    private val sessionLocal: AppSettings,
) : BaseRepository(), ObjectDataSource {

    /**
     * Holds templates for one unit id only; asking for another id refetches them and, when the
     * result is non-empty, replaces this value.
     */
    private var cachedTemplates: Pair<Long, Set<CommandTemplate>>? = null

    private val Long.canExecuteCommands: Boolean
        get() = (this and ResourceAccessFlag.EXECUTE_COMMANDS.bit) == ResourceAccessFlag.EXECUTE_COMMANDS.bit

    private fun Long.hasAllBits(mask: Long): Boolean =
        (this and mask) == mask

    override fun getObjectLinks(objectId: Long, accessLevel: Long): List<Command> =
        local
            .getUnitCommands(objectId)
            .toCommandDataList()
            .filter { cmd ->
                accessLevel.hasAllBits(cmd.access) &&
                        accessLevel.canExecuteCommands &&
                        CommandTypeChecker.isCustomType(cmd.commandType) &&
                        !cmd.name.contains("__app__")
            }

    override fun loadObjectsPage(objectId: Long, startTime: Long, endTime: Long, channelNumber: Int): Any {
        val params = JsonObject().apply {
            addProperty("start_time", startTime)
            addProperty("end_time", endTime)
            addProperty("cha_ns", channelNumber)
        }
        // The result of the timeline request is not read, so callers always receive Unit.
        remote.sendCommand(objectId, "_vt", "_video_timeline", params.toString(), sessionLocal.timeZoneId)
        return Unit
    }

    override fun getObjectTags(unitIds: LongArray): Map<Long, List<String>> {
        val cmd = remote.getUnitCommandNames(unitIds, sessionLocal.timeZoneId)
        // Pairs each id with the list at the same index; a remote result with fewer entries than
        // ids makes the lookup throw.
        return unitIds.withIndex().associate { it.value to cmd[it.index] }
    }

    override fun findObjectLink(objectId: Long, commandName: String): Command {
        // Throws NullPointerException when no local command has exactly that name.
        return local.getUnitCommands(objectId).firstOrNull { it.name == commandName }!!.toCommandData()
    }

    @Throws(ApiException::class)
    override fun updateObjectTags(unitId: LongArray, commandName: String, params: String) {
        withTry { remote.executeCommand(unitId, commandName, params, sessionLocal.timeZoneId) }
    }

    override fun getObjectLinkSet(objectId: Long): Set<CommandTemplate> {
        cachedTemplates?.let {
            if (objectId == it.first) {
                return it.second
            }
        }
        return remote.getCommandTemplates(objectId, sessionLocal.timeZoneId)
            .map { it.toRepo() }.toSet()
            .also {
                // Empty results are not cached, so they are requested again next time.
                if (it.isNotEmpty()) {
                    cachedTemplates = Pair(objectId, it)
                }
            }
    }
}
