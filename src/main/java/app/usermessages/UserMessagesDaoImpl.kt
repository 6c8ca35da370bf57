/*
 * Room DAO implementation for userMessages over SQLiteConnection. Each public method hands a block
 * to performBlocking, which blocks the caller. Reads run read-only without a transaction, and
 * writes run in a transaction. The private helpers prepare a statement, bind arguments to its
 * numbered placeholders, step it and close it in finally. Inserts go through one prepared
 * EntityInsertAdapter built at construction. Query rows are mapped back to UserMessagesEntity by
 * column name.
 */
package app.usermessages

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.jalberix.wialon.local.usermessages.UserMessagesEntity
import kotlin.reflect.KClass

internal class UserMessagesDaoImpl(
    __db: RoomDatabase,
) : UserMessagesDao() {
    private val __db: RoomDatabase

    private val insertAdapter: EntityInsertAdapter<UserMessagesEntity>

    init {
        this.__db = __db
        // The columns are listed in the same order as the bind positions below. nullif(?, 0)
        // stores an entity id of 0 as NULL; any other id is inserted as given.
        this.insertAdapter = object : EntityInsertAdapter<UserMessagesEntity>() {
            override fun createQuery(): String = "INSERT OR ABORT INTO `userMessages` (`userId`,`messageId`,`t`,`h`,`s`,`body`,`isRead`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))"

            // Positions 1 to 6 bind NULL for null fields and the value otherwise. Position 7 is
            // isRead, and position 8 is the non-null id.
            override fun bind(statement: SQLiteStatement, entity: UserMessagesEntity) {
                val _tmpUserId: Long? = entity.userId
                if (_tmpUserId == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindLong(1, _tmpUserId)
                }
                val _tmpMessageId: Int? = entity.messageId
                if (_tmpMessageId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, _tmpMessageId.toLong())
                }
                val _tmpTimestamp: Long? = entity.t
                if (_tmpTimestamp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpTimestamp)
                }
                val _tmpTitle: String? = entity.h
                if (_tmpTitle == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpTitle)
                }
                val _tmpSubject: String? = entity.s
                if (_tmpSubject == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpSubject)
                }
                val _tmpBody: String? = entity.body
                if (_tmpBody == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpBody)
                }
                // The boolean is stored as an integer, with true as 1 and false as 0. The query
                // maps any nonzero value back to true.
                val _tmp: Int = if (entity.isRead) 1 else 0
                statement.bindLong(7, _tmp.toLong())
                statement.bindLong(8, entity.id)
            }
        }
    }

    /**
     * In performBlocking the first flag marks the work read-only and the second turns off the
     * transaction; the write methods below pass the reverse.
     */
    public override fun getMessagesForUser(userId: Long): List<UserMessagesEntity> {
        return performBlocking(__db, true, false) { _connection ->
            queryMessagesForUser("SELECT * FROM userMessages WHERE userId=? ORDER BY t DESC", userId, _connection)
        }
    }

    /**
     * All messages go in one transaction. An ABORT conflict on any row throws, and the transaction
     * is not committed, so none of the list is kept.
     */
    public override fun insertMessages(messages: List<UserMessagesEntity>) {
        performBlocking(__db, false, true) { _connection ->
            insertMessagesTx(messages, _connection)
        }
    }

    public override fun deleteAllForUser(userId: Long) {
        performBlocking(__db, false, true) { _connection ->
            deleteAllForUserTx("DELETE FROM userMessages WHERE userId=?", userId, _connection)
        }
    }

    public override fun deleteMessage(userId: Long, messageId: Int) {
        performBlocking(__db, false, true) { _connection ->
            deleteMessageTx("DELETE FROM userMessages WHERE (messageId = ? AND userId=?)", messageId, userId, _connection)
        }
    }

    public override fun updateReadStatus(
        userId: Long,
        isRead: Boolean,
        messageId: Int,
    ) {
        performBlocking(__db, false, true) { _connection ->
            updateReadStatusTx("UPDATE userMessages SET isRead=? WHERE (messageId = ? AND userId=?)", isRead, messageId, userId, _connection)
        }
    }

    /**
     * Column indexes are looked up by name once, before stepping rows; getColumnIndexOrThrow
     * throws if a column is missing. No matching rows gives an empty list. The finally block
     * closes the statement even when mapping throws.
     */
    private fun queryMessagesForUser(
        sql: String,
        userId: Long,
        _connection: SQLiteConnection,
    ): List<UserMessagesEntity> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, userId)
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
            val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
            val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "t")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "h")
            val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "s")
            val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
            val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _result: MutableList<UserMessagesEntity> = mutableListOf<UserMessagesEntity>()
            while (_stmt.step()) {
                val _item: UserMessagesEntity
                val _tmpUserId: Long?
                if (_stmt.isNull(_columnIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
                }
                val _tmpMessageId: Int?
                if (_stmt.isNull(_columnIndexOfMessageId)) {
                    _tmpMessageId = null
                } else {
                    // The column is read as a long and narrowed with toInt, so a value outside the
                    // Int range would not come back unchanged.
                    _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId).toInt()
                }
                val _tmpTimestamp: Long?
                if (_stmt.isNull(_columnIndexOfTimestamp)) {
                    _tmpTimestamp = null
                } else {
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                }
                val _tmpTitle: String?
                if (_stmt.isNull(_columnIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                }
                val _tmpSubject: String?
                if (_stmt.isNull(_columnIndexOfSubject)) {
                    _tmpSubject = null
                } else {
                    _tmpSubject = _stmt.getText(_columnIndexOfSubject)
                }
                val _tmpBody: String?
                if (_stmt.isNull(_columnIndexOfBody)) {
                    _tmpBody = null
                } else {
                    _tmpBody = _stmt.getText(_columnIndexOfBody)
                }
                val _tmpIsRead: Boolean
                val _tmp: Int = _stmt.getLong(_columnIndexOfIsRead).toInt()
                _tmpIsRead = _tmp != 0
                _item = UserMessagesEntity(_tmpUserId,
                    _tmpMessageId,
                    _tmpTimestamp,
                    _tmpTitle,
                    _tmpSubject,
                    _tmpBody,
                    _tmpIsRead)
                // id is not a constructor argument, so it is assigned after the entity is built.
                // It is read without a null check; a NULL id column reads as 0.
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                _item.id = _tmpId
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    private fun insertMessagesTx(messages: List<UserMessagesEntity>, _connection: SQLiteConnection) {
        this.insertAdapter.insert(_connection, messages)
    }

    private fun deleteAllForUserTx(
        sql: String,
        userId: Long,
        _connection: SQLiteConnection,
    ) {
        // One step runs the DELETE. If no rows match userId, it simply removes nothing.
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, userId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun deleteMessageTx(
        sql: String,
        messageId: Int,
        userId: Long,
        _connection: SQLiteConnection,
    ) {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // The bind order follows the SQL placeholders, messageId then userId, not the order of
            // the DAO method's parameters.
            _stmt.bindLong(_argIndex, messageId.toLong())
            _argIndex = 2
            _stmt.bindLong(_argIndex, userId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun updateReadStatusTx(
        sql: String,
        isRead: Boolean,
        messageId: Int,
        userId: Long,
        _connection: SQLiteConnection,
    ) {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            // Placeholders bind isRead as 1 or 0 at 1, messageId at 2 and userId at 3. For
            // example, isRead=true, messageId=7, userId=42 binds 1, 7, 42.
            val _argIndex: Int = 1
            val _tmp: Int = if (isRead) 1 else 0
            _stmt.bindLong(_argIndex, _tmp.toLong())
            _stmt.bindLong(2, messageId.toLong())
            _stmt.bindLong(3, userId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Every column maps to a long, integer or text value, so no type converters are
         * registered.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
