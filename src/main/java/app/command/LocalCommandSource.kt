/*
 * Local lookup of the stored commands for one unit by its id.
 */
package app.command

import com.jalberix.wialon.data.model.CommandData

interface LocalCommandSource {
    fun getUnitCommands(unitId: Long): List<CommandData>
}
