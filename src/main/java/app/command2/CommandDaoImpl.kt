package app.command2

import com.jalberix.wialon.local.command.CommandEntity
import kotlin.reflect.KClass
import s8.h_2
import s8.y_2
import y8.k_2
import c9.d_2

class CommandDaoImpl(private val database: y_2) : CommandDao() {
    private val insertionAdapter: h_2<CommandEntity> = CommandInsertAdapter()

    override fun loadCommandsForUnit(unitId: Long): List<CommandEntity> {
        return y8.b_2.c(database, true, false) { connection ->
            val sql = "SELECT * FROM commands WHERE unit_id = ?"
            // Columns are found by name once before the loop, so the column order from SELECT *
            // does not matter.
            val stmt = connection.V1(sql)
            val result = mutableListOf<CommandEntity>()
            try {
                stmt.x(1, unitId)

                val nameIndex = k_2.c(stmt, "name")
                val commandTypeIndex = k_2.c(stmt, "command_type")
                val paramsIndex = k_2.c(stmt, "params")
                val accessLevelIndex = k_2.c(stmt, "access_level")
                val connectionTypeIndex = k_2.c(stmt, "connection_type")
                val idIndex = k_2.c(stmt, "id")
                val unitIdIndex = k_2.c(stmt, "unit_id")

                while (stmt.S1()) {
                    val name = stmt.A1(nameIndex)
                    val commandType = stmt.A1(commandTypeIndex)
                    val params = stmt.A1(paramsIndex)
                    val accessLevel = stmt.getLong(accessLevelIndex)
                    // connection_type is the only column checked for NULL before reading.
                    val connectionType = if (stmt.isNull(connectionTypeIndex)) null else stmt.A1(connectionTypeIndex)
                    val entity = CommandEntity(name, commandType, params, accessLevel, connectionType)
                    // id and unit_id are not constructor parameters, so they are set after
                    // construction.
                    entity.id = stmt.getLong(idIndex)
                    entity.unitId = stmt.getLong(unitIdIndex)
                    result.add(entity)
                }
            } finally {
                // Closing in finally releases the statement even when reading a row throws.
                stmt.close()
            }
            result
        }
    }

    override fun insertCommands(commands: List<CommandEntity>) {
        return y8.b_2.c(database, false, true) { connection ->
            insertionAdapter.c(connection, commands)
        }
    }

    private class CommandInsertAdapter : h_2<CommandEntity>() {
        /**
         * nullif(?, 0) stores NULL when entity.id is 0, so 0 means "no id set" rather than a real
         * id. OR ABORT stops the insert on a constraint conflict.
         */
        override fun b(): String = "INSERT OR ABORT INTO `commands` (`name`,`command_type`,`params`,`access_level`,`connection_type`,`id`,`unit_id`) VALUES (?,?,?,?,?,nullif(?, 0),?)"

        /**
         * Bind positions 1 to 7 must follow the column order of the INSERT above.
         */
        override fun a(statement: d_2, entity: CommandEntity) {
            statement.X(1, entity.name)
            statement.X(2, entity.commandType)
            statement.X(3, entity.params)
            statement.x(4, entity.accessLevel)
            val connType = entity.connectionType
            if (connType == null) {
                statement.A(5)
            } else {
                statement.X(5, connType)
            }
            statement.x(6, entity.id)
            statement.x(7, entity.unitId)
        }
    }

    companion object {
        fun getDefaultCommandTypes(): List<KClass<*>> {
            return emptyList()
        }
    }
}
