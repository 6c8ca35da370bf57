package app.db

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.local.command.CommandEntity

/**
 * Maps stored commands back to the data model, keeping their order and ids.
 */
object UnitMapper {
    fun toCommandDataList(commands: List<CommandEntity>): List<CommandData> = commands.map {
        CommandData(it.id, it.name, it.commandType, it.params, it.accessLevel, it.connectionType)
    }
}
