/*
 * Abstract contract for storing commands and reading them back per unit.
 */
package app.command2

import com.jalberix.wialon.local.command.CommandEntity

abstract class CommandDao {
    abstract fun insertCommands(commands: List<CommandEntity>)

    abstract fun loadCommandsForUnit(unitId: Long): List<CommandEntity>
}
