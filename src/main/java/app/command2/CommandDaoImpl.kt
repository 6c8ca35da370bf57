/*
 * Room-style DAO that writes command rows through a prepared insert adapter and reads them back
 * for one unit. Both methods run synchronously on a database connection via performBlocking. Reads
 * map columns by name into CommandEntity objects. Inserts bind each entity field in the column
 * order of the insert query.
 */
package app.command2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.jalberix.wialon.local.command.CommandEntity
import kotlin.reflect.KClass

class CommandDaoImpl(private val database: RoomDatabase) : CommandDao() {
    private val insertionAdapter: EntityInsertAdapter<CommandEntity> = CommandInsertAdapter()

    override fun loadCommandsForUnit(unitId: Long): List<CommandEntity> {
        // The flags make this a read-only call that runs outside a transaction.
        return performBlocking(database, true, false) { connection ->
            val sql = "SELECT * FROM commands WHERE unit_id = ?"
            val stmt = connection.prepare(sql)
            val result = mutableListOf<CommandEntity>()
            try {
                stmt.bindLong(1, unitId)

                // Column positions are resolved once, before the loop, and a missing column throws
                // before any row is read.
                val nameIndex = getColumnIndexOrThrow(stmt, "name")
                val commandTypeIndex = getColumnIndexOrThrow(stmt, "command_type")
                val paramsIndex = getColumnIndexOrThrow(stmt, "params")
                val accessLevelIndex = getColumnIndexOrThrow(stmt, "access_level")
                val connectionTypeIndex = getColumnIndexOrThrow(stmt, "connection_type")
                val idIndex = getColumnIndexOrThrow(stmt, "id")
                val unitIdIndex = getColumnIndexOrThrow(stmt, "unit_id")

                while (stmt.step()) {
                    val name = stmt.getText(nameIndex)
                    val commandType = stmt.getText(commandTypeIndex)
                    val params = stmt.getText(paramsIndex)
                    val accessLevel = stmt.getLong(accessLevelIndex)
                    // Only connection_type is read as nullable; the other text columns are assumed
                    // non-null.
                    val connectionType = if (stmt.isNull(connectionTypeIndex)) null else stmt.getText(connectionTypeIndex)
                    val entity = CommandEntity(name, commandType, params, accessLevel, connectionType)
                    // The id and unit id are not constructor parameters, so they are assigned
                    // after construction.
                    entity.id = stmt.getLong(idIndex)
                    entity.unitId = stmt.getLong(unitIdIndex)
                    result.add(entity)
                }
            } finally {
                // Closing in finally frees the statement even when binding or reading throws.
                stmt.close()
            }
            result
        }
    }

    override fun insertCommands(commands: List<CommandEntity>) {
        // The write flags make the whole batch run in one transaction, so a failing row aborts the
        // entire insert.
        return performBlocking(database, false, true) { connection ->
            insertionAdapter.insert(connection, commands)
        }
    }

    private class CommandInsertAdapter : EntityInsertAdapter<CommandEntity>() {
        /**
         * nullif turns an entity id of 0 into NULL, so an unsaved entity does not store a literal
         * 0 id, and OR ABORT makes a conflicting row fail the statement.
         */
        override fun createQuery(): String = "INSERT OR ABORT INTO `commands` (`name`,`command_type`,`params`,`access_level`,`connection_type`,`id`,`unit_id`) VALUES (?,?,?,?,?,nullif(?, 0),?)"

        /**
         * Bind positions 1 to 7 must follow the column order of the query above.
         */
        override fun bind(statement: SQLiteStatement, entity: CommandEntity) {
            statement.bindText(1, entity.name)
            statement.bindText(2, entity.commandType)
            statement.bindText(3, entity.params)
            statement.bindLong(4, entity.accessLevel)
            val connType = entity.connectionType
            if (connType == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, connType)
            }
            statement.bindLong(6, entity.id)
            statement.bindLong(7, entity.unitId)
        }
    }

    companion object {
        /**
         * No type converters are needed because every column binds as text or long.
         */
        fun getRequiredConverters(): List<KClass<*>> {
            return emptyList()
        }
    }
}
