/*
 * Reads the stored commands for one unit through CommandDao and converts the entities to
 * CommandData with UnitMapper.
 */
package app.command2

import app.command.LocalCommandSource
import app.db.UnitMapper
import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.local.preferences.SessionPreferences

class CommandRepository(
    private val prefs: SessionPreferences,
    private val commandDao: CommandDao
) : LocalCommandSource {

    override fun getUnitCommands(unitId: Long): List<CommandData> {
        val commandEntities = commandDao.loadCommandsForUnit(unitId)

        return UnitMapper.toCommandDataList(commandEntities)
    }
}
