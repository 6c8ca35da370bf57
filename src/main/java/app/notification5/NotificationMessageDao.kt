/*
 * Stores and reads notification messages in a Room-backed SQLite table, with every call scoped to
 * one userId and serverHash pair. Each public method hands Room's performBlocking a block that
 * runs on a database connection. Reads ask for a read-only connection without a transaction, and
 * writes ask for a writable one inside a transaction. Inside the block a private helper prepares
 * the SQL text it is given, binds arguments in placeholder order, steps the statement and closes
 * it in a finally block; query helpers map each row to an entity by column name. Inserts go
 * through a nested adapter that binds entity fields to a fixed column list, and most read queries
 * skip rows flagged isRemoved while the unread queries do not check that flag.
 */
package app.notification5

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

import com.jalberix.wialon.local.notifications.NotificationMessageEntity

/**
 * Holds no state beyond the database reference and one insert adapter, so each call works only on
 * the connection Room provides for that call.
 */
class NotificationMessageDao(private val database: RoomDatabase) : NotificationRepository() {

    /**
     * Created once per DAO and reused for every insert; its createQuery text and its bind order
     * must stay in step.
     */
    private val insertionAdapter = NotificationMessageInsertAdapter()

    /**
     * Returns every visible row for the user and server, newest time first. When nothing matches,
     * the list is empty because the helper starts empty and only adds rows it steps through.
     */
    override fun getNotifications(userId: Long, serverHash: Int): List<NotificationMessageEntity> {
        // The flags ask Room for a read-only connection and no transaction. The lambda's result
        // becomes this method's return value, and the calling thread blocks until the lambda
        // finishes.
        return performBlocking(database, true, false) { _connection ->
            queryNotifications(
                "SELECT * FROM notificationMessages WHERE userId = ? AND serverHash = ? AND isRemoved = 0 ORDER BY time DESC",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Pages through the same visible, newest-first rows as getNotifications. The SQL puts LIMIT
     * before OFFSET, so limit is bound third and offset fourth, even though the signature lists
     * offset first. With offset 20 and limit 10 the result is the 21st to 30th newest rows, and
     * SQLite treats a negative LIMIT as no limit.
     */
    override fun getNotificationsInRange(
        userId: Long,
        serverHash: Int,
        offset: Int,
        limit: Int
    ): List<NotificationMessageEntity> {
        return performBlocking(database, true, false) { _connection ->
            queryNotificationsPage(
                "SELECT * FROM notificationMessages WHERE userId = ? AND serverHash = ? AND isRemoved = 0 ORDER BY time DESC LIMIT ? OFFSET ?",
                userId,
                serverHash,
                limit,
                offset,
                _connection
            )
        }
    }

    /**
     * Uses the same paging as getNotificationsInRange, narrowed to one exact notificationName; the
     * name is bound as text in the second placeholder, between userId and serverHash.
     */
    override fun getNotificationsByName(
        userId: Long,
        notificationName: String,
        serverHash: Int,
        offset: Int,
        limit: Int
    ): List<NotificationMessageEntity> {
        return performBlocking(database, true, false) { _connection ->
            queryNotificationsByName(
                "SELECT * FROM notificationMessages WHERE userId = ? AND notificationName = ? AND serverHash = ? AND isRemoved = 0 ORDER BY time DESC LIMIT ? OFFSET ?",
                userId,
                notificationName,
                serverHash,
                limit,
                offset,
                _connection
            )
        }
    }

    /**
     * Lists each visible name once, sorted by name. A name drops out once all of its rows are
     * flagged removed.
     */
    override fun getNotificationNames(userId: Long, serverHash: Int): List<String> {
        return performBlocking(database, true, false) { _connection ->
            queryNotificationNames(
                "SELECT DISTINCT notificationName FROM notificationMessages WHERE userId = ? AND serverHash = ? AND isRemoved = 0 ORDER BY notificationName",
                userId,
                serverHash,
                _connection
            )
        }
    }

    // Returns the distinct names of unread notifications.
    override fun getUnreadNotificationNames(userId: Long, serverHash: Int): List<String> {
        // The WHERE clause checks only isRead, userId and serverHash. A name whose unread rows
        // were flagged removed is therefore still listed.
        return performBlocking(database, true, false) { _connection ->
            queryUnreadNotificationNames(
                "SELECT DISTINCT notificationName FROM notificationMessages WHERE isRead = 0 AND userId = ? AND serverHash = ? ORDER BY time DESC",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Returns all unread rows, newest first. As with the unread names query, there is no isRemoved
     * condition, so soft-removed unread rows are included.
     */
    override fun getUnreadNotifications(userId: Long, serverHash: Int): List<NotificationMessageEntity> {
        return performBlocking(database, true, false) { _connection ->
            queryUnreadNotifications(
                "SELECT * FROM notificationMessages WHERE isRead = 0 AND userId = ? AND serverHash = ? ORDER BY time DESC",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Returns at most limit unread rows, newest first, using the same filter as
     * getUnreadNotifications. For example, limit 5 with 8 unread rows yields the 5 rows with the
     * largest time.
     */
    override fun getNotificationsFrom(
        userId: Long,
        serverHash: Int,
        limit: Int
    ): List<NotificationMessageEntity> {
        return performBlocking(database, true, false) { _connection ->
            queryUnreadNotificationsLimit(
                "SELECT * FROM notificationMessages WHERE isRead = 0 AND userId = ? AND serverHash = ? ORDER BY time DESC LIMIT ?",
                userId,
                serverHash,
                limit,
                _connection
            )
        }
    }

    /**
     * Inserts one entity through the adapter and returns the id Room reports for it.
     */
    override fun insertNotification(messages: NotificationMessageEntity): Long {
        // The flags ask for a writable connection inside a transaction, so the insert commits or
        // rolls back as one unit.
        return performBlocking(database, false, true) { _connection ->
            insertNotificationEntity(this, messages, _connection)
        }
    }

    /**
     * Inserts the whole list inside one transaction and returns one id per entity, in list order.
     */
    override fun insertNotifications(messages: List<NotificationMessageEntity>): List<Long> {
        return performBlocking(database, false, true) { _connection ->
            insertNotificationEntities(this, messages, _connection)
        }
    }

    // Deletes all messages except the newest [limit] ones.
    override fun deleteAllButNewest(userId: Long, serverHash: Int, limit: Int) {
        // The subquery ranks every row for the user and server, removed or not, so soft-removed
        // rows count toward the kept number. With 10 rows and limit 3, the 3 rows with the largest
        // time survive and 7 are deleted. With limit 0 the subquery is empty and NOT IN matches
        // every row, so all rows are deleted. A negative limit means no limit in SQLite, so
        // nothing is deleted.
        performBlocking(database, false, true) { _connection ->
            deleteOldNotifications(
                "DELETE FROM notificationMessages WHERE userId = ? AND serverHash = ? AND id NOT IN (SELECT id FROM notificationMessages WHERE userId = ? AND serverHash = ? ORDER BY time DESC LIMIT ?)",
                userId,
                serverHash,
                limit,
                _connection
            )
        }
    }

    /**
     * Sets isRead on every row for the user and server, including rows already flagged removed.
     */
    override fun markAllAsRead(userId: Long, serverHash: Int) {
        performBlocking(database, false, true) { _connection ->
            markAllRead(
                "UPDATE notificationMessages SET isRead = 1 WHERE userId = ? AND serverHash = ?",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * This is a soft delete. Rows stay in the table with isRemoved = 1, and only deleteAllButNewest
     * physically deletes rows.
     */
    override fun deleteAllNotifications(userId: Long, serverHash: Int) {
        // Flags every row for the user and server, whether it is read or unread.
        performBlocking(database, false, true) { _connection ->
            markAllRemoved(
                "UPDATE notificationMessages SET isRemoved = 1 WHERE userId = ? AND serverHash = ?",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Rows are matched by time and unitId within the user and server, not by id. Every row that
     * shares that time and unit is flagged.
     */
    override fun deleteNotification(time: Long, unitId: Long, userId: Long, serverHash: Int) {
        performBlocking(database, false, true) { _connection ->
            markRemovedByTime(
                "UPDATE notificationMessages SET isRemoved = 1 WHERE time = ? AND unitId = ? AND userId = ? AND serverHash = ?",
                time,
                unitId,
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Flags every row with this exact name for the user and server. getNotificationNames then
     * stops listing the name, but getUnreadNotificationNames can still list it if any of those
     * rows are unread.
     */
    override fun deleteNotificationsByName(notificationName: String, userId: Long, serverHash: Int) {
        performBlocking(database, false, true) { _connection ->
            markRemovedByName(
                "UPDATE notificationMessages SET isRemoved = 1 WHERE notificationName = ? AND userId = ? AND serverHash = ?",
                notificationName,
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Runs the inherited implementation inside a writable, transactional block. The connection
     * Room supplies to the block is not handed to it.
     */
    override fun removeStaleNotificationsByName(
        notificationName: String,
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        performBlocking(database, false, true) { _connection ->
            super.removeStaleNotificationsByName(
                notificationName,
                notificationsIds,
                userId,
                serverHash
            )
        }
    }

    /**
     * Uses the same wrapping as removeStaleNotificationsByName: the inherited logic runs inside a
     * write transaction, and the block's connection goes unused.
     */
    override fun removeStaleNotifications(
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        performBlocking(database, false, true) { _connection ->
            super.removeStaleNotifications(notificationsIds, userId, serverHash)
        }
    }

    /**
     * Wraps the inherited implementation in a writable, transactional block, and the block's
     * connection goes unused.
     */
    override fun removeNotifications(
        notifications: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        performBlocking(database, false, true) { _connection ->
            super.removeNotifications(notifications, userId, serverHash)
        }
    }

    // Marks all messages with the given name as read.
    override fun markAsReadByName(userId: Long, notificationName: String, serverHash: Int) {
        // Unlike markAllAsRead, this narrows the update to one exact name. The name binds to the
        // first placeholder because it leads the WHERE clause.
        performBlocking(database, false, true) { _connection ->
            markReadByName(
                "UPDATE notificationMessages SET isRead = 1 WHERE notificationName = ? AND userId = ? AND serverHash = ?",
                notificationName,
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Supplies Room with the INSERT text and the per-entity binding used by insertAndReturnId and
     * insertAndReturnIdsList. With OR IGNORE, a row that breaks a table constraint is skipped
     * without an error instead of raising one.
     */
    private class NotificationMessageInsertAdapter : EntityInsertAdapter<NotificationMessageEntity>() {
        // An id of 0 is stored as NULL so that a new id is generated.
        override fun createQuery(): String =
            "INSERT OR IGNORE INTO `notificationMessages` (`userId`,`unitId`,`text`,`notificationName`,`time`,`formattedTime`,`latitude`,`longitude`,`serverHash`,`isRead`,`isRemoved`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

        /**
         * Binds in the exact order of the column list in createQuery, counting from one: index 1
         * is userId and index 12 feeds nullif for id. Reordering either side without the other
         * writes values into the wrong columns.
         */
        override fun bind(statement: SQLiteStatement, entity: NotificationMessageEntity) {
            statement.bindLong(1, entity.userId)
            statement.bindLong(2, entity.unitId)
            statement.bindText(3, entity.text)
            statement.bindText(4, entity.notificationName)
            statement.bindLong(5, entity.time)
            // A nullable field is bound as SQL NULL when absent, so reads can tell it apart
            // through isNull.
            val _tmpFormattedTime = entity.formattedTime
            if (_tmpFormattedTime == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpFormattedTime)
            }
            // Latitude and longitude are stored as doubles or NULL, independently of each other,
            // so a row may carry only one of them.
            val _tmpLatitude = entity.latitude
            if (_tmpLatitude == null) {
                statement.bindNull(7)
            } else {
                statement.bindDouble(7, _tmpLatitude)
            }
            val _tmpLongitude = entity.longitude
            if (_tmpLongitude == null) {
                statement.bindNull(8)
            } else {
                statement.bindDouble(8, _tmpLongitude)
            }
            // serverHash is widened to Long for binding, and the queries narrow it back with
            // toInt, so any Int value round-trips unchanged.
            statement.bindLong(9, entity.serverHash.toLong())
            // isRead is non-null and stored as 1 or 0. Reads treat any non-zero value as true.
            val isReadFlag = if (entity.isRead) 1L else 0L
            statement.bindLong(10, isReadFlag)
            // isRemoved has three states: true becomes 1, false becomes 0, and null is stored as
            // NULL. A NULL row does not match the isRemoved = 0 filter, so the visible-row queries
            // leave it out.
            val _tmpIsRemoved = entity.isRemoved
            val isRemovedFlag: Int?
            if (_tmpIsRemoved != null) {
                isRemovedFlag = if (_tmpIsRemoved) 1 else 0
            } else {
                isRemovedFlag = null
            }
            if (isRemovedFlag == null) {
                statement.bindNull(11)
            } else {
                statement.bindLong(11, isRemovedFlag.toLong())
            }
            // id is bound last because it is the last column in the list, and its value reaches
            // the table only through nullif.
            statement.bindLong(12, entity.id)
        }
    }

    /**
     * Runs a query whose only parameters are userId and serverHash, and maps every returned row.
     * The SQL must select all entity columns, because each one is looked up by name.
     */
    private fun queryNotifications(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ): List<NotificationMessageEntity> {
        // Preparation happens outside the try block, so a failure to prepare leaves no statement
        // to close.
        val statement = connection.prepare(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())

            // Column positions are resolved by name once, before stepping, so the mapping does not
            // depend on the column order of SELECT *. A missing column throws before any row is
            // read.
            val userIdColumnIndex = getColumnIndexOrThrow(statement, "userId")
            val unitIdColumnIndex = getColumnIndexOrThrow(statement, "unitId")
            val textColumnIndex = getColumnIndexOrThrow(statement, "text")
            val notificationNameColumnIndex = getColumnIndexOrThrow(statement, "notificationName")
            val timeColumnIndex = getColumnIndexOrThrow(statement, "time")
            val formattedTimeColumnIndex = getColumnIndexOrThrow(statement, "formattedTime")
            val latitudeColumnIndex = getColumnIndexOrThrow(statement, "latitude")
            val longitudeColumnIndex = getColumnIndexOrThrow(statement, "longitude")
            val serverHashColumnIndex = getColumnIndexOrThrow(statement, "serverHash")
            val isReadColumnIndex = getColumnIndexOrThrow(statement, "isRead")
            val isRemovedColumnIndex = getColumnIndexOrThrow(statement, "isRemoved")
            val idColumnIndex = getColumnIndexOrThrow(statement, "id")
            // step returns false after the last row, so an empty result leaves the list empty.
            while (statement.step()) {
                // Each nullable column is checked with isNull first and mapped to Kotlin null,
                // while non-null columns are read directly. For example, a NULL isRemoved stays
                // null instead of becoming false.
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.getText(textColumnIndex),
                    notificationName = statement.getText(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.getText(
                        formattedTimeColumnIndex
                    ),
                    latitude = if (statement.isNull(latitudeColumnIndex)) null else statement.getDouble(
                        latitudeColumnIndex
                    ),
                    longitude = if (statement.isNull(longitudeColumnIndex)) null else statement.getDouble(
                        longitudeColumnIndex
                    ),
                    serverHash = statement.getLong(serverHashColumnIndex).toInt(),
                    isRead = statement.getLong(isReadColumnIndex)
                        .toInt() != 0,
                    isRemoved = (if (statement.isNull(isRemovedColumnIndex)) null else statement.getLong(isRemovedColumnIndex)
                        .toInt())?.let { it != 0 }
                ).apply {
                    // id is assigned after construction because it is not one of the constructor
                    // arguments used here.
                    id = statement.getLong(idColumnIndex)
                }

                result.add(notification)
            }
        } finally {
            // Closing in finally releases the statement even when binding, column lookup or
            // mapping throws.
            statement.close()
        }

        return result
    }

    /**
     * Maps rows exactly as queryNotifications does. The extra limit and offset are bound third and
     * fourth to match the LIMIT ? OFFSET ? tail of the SQL.
     */
    private fun queryNotificationsPage(
        sql: String,
        userId: Long,
        serverHash: Int,
        limit: Int,
        offset: Int,
        connection: SQLiteConnection
    ): List<NotificationMessageEntity> {
        val statement = connection.prepare(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())
            // limit is widened to Long. A negative value makes SQLite return every matching row
            // from the offset onward.
            statement.bindLong(3, limit.toLong())
            statement.bindLong(4, offset.toLong())

            val userIdColumnIndex = getColumnIndexOrThrow(statement, "userId")
            val unitIdColumnIndex = getColumnIndexOrThrow(statement, "unitId")
            val textColumnIndex = getColumnIndexOrThrow(statement, "text")
            val notificationNameColumnIndex = getColumnIndexOrThrow(statement, "notificationName")
            val timeColumnIndex = getColumnIndexOrThrow(statement, "time")
            val formattedTimeColumnIndex = getColumnIndexOrThrow(statement, "formattedTime")
            val latitudeColumnIndex = getColumnIndexOrThrow(statement, "latitude")
            val longitudeColumnIndex = getColumnIndexOrThrow(statement, "longitude")
            val serverHashColumnIndex = getColumnIndexOrThrow(statement, "serverHash")
            val isReadColumnIndex = getColumnIndexOrThrow(statement, "isRead")
            val isRemovedColumnIndex = getColumnIndexOrThrow(statement, "isRemoved")
            val idColumnIndex = getColumnIndexOrThrow(statement, "id")
            while (statement.step()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.getText(textColumnIndex),
                    notificationName = statement.getText(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.getText(
                        formattedTimeColumnIndex
                    ),
                    latitude = if (statement.isNull(latitudeColumnIndex)) null else statement.getDouble(
                        latitudeColumnIndex
                    ),
                    longitude = if (statement.isNull(longitudeColumnIndex)) null else statement.getDouble(
                        longitudeColumnIndex
                    ),
                    serverHash = statement.getLong(serverHashColumnIndex).toInt(),
                    isRead = statement.getLong(isReadColumnIndex)
                        .toInt() != 0,
                    isRemoved = (if (statement.isNull(isRemovedColumnIndex)) null else statement.getLong(isRemovedColumnIndex)
                        .toInt())?.let { it != 0 }
                ).apply {
                    id = statement.getLong(idColumnIndex)
                }

                result.add(notification)
            }
        } finally {
            statement.close()
        }

        return result
    }

    /**
     * Maps rows the same way, with five parameters bound in SQL order: userId, name, serverHash,
     * limit and offset.
     */
    private fun queryNotificationsByName(
        sql: String,
        userId: Long,
        notificationName: String,
        serverHash: Int,
        limit: Int,
        offset: Int,
        connection: SQLiteConnection
    ): List<NotificationMessageEntity> {
        val statement = connection.prepare(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.bindLong(1, userId)
            statement.bindText(2, notificationName)
            statement.bindLong(3, serverHash.toLong())
            statement.bindLong(4, limit.toLong())
            statement.bindLong(5, offset.toLong())

            val userIdColumnIndex = getColumnIndexOrThrow(statement, "userId")
            val unitIdColumnIndex = getColumnIndexOrThrow(statement, "unitId")
            val textColumnIndex = getColumnIndexOrThrow(statement, "text")
            val notificationNameColumnIndex = getColumnIndexOrThrow(statement, "notificationName")
            val timeColumnIndex = getColumnIndexOrThrow(statement, "time")
            val formattedTimeColumnIndex = getColumnIndexOrThrow(statement, "formattedTime")
            val latitudeColumnIndex = getColumnIndexOrThrow(statement, "latitude")
            val longitudeColumnIndex = getColumnIndexOrThrow(statement, "longitude")
            val serverHashColumnIndex = getColumnIndexOrThrow(statement, "serverHash")
            val isReadColumnIndex = getColumnIndexOrThrow(statement, "isRead")
            val isRemovedColumnIndex = getColumnIndexOrThrow(statement, "isRemoved")
            val idColumnIndex = getColumnIndexOrThrow(statement, "id")
            while (statement.step()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.getText(textColumnIndex),
                    notificationName = statement.getText(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.getText(
                        formattedTimeColumnIndex
                    ),
                    latitude = if (statement.isNull(latitudeColumnIndex)) null else statement.getDouble(
                        latitudeColumnIndex
                    ),
                    longitude = if (statement.isNull(longitudeColumnIndex)) null else statement.getDouble(
                        longitudeColumnIndex
                    ),
                    serverHash = statement.getLong(serverHashColumnIndex).toInt(),
                    isRead = statement.getLong(isReadColumnIndex)
                        .toInt() != 0,
                    isRemoved = (if (statement.isNull(isRemovedColumnIndex)) null else statement.getLong(isRemovedColumnIndex)
                        .toInt())?.let { it != 0 }
                ).apply {
                    id = statement.getLong(idColumnIndex)
                }

                result.add(notification)
            }
        } finally {
            statement.close()
        }

        return result
    }

    /**
     * Reads the single selected column by position 0, since the DISTINCT query returns only
     * notificationName, so no lookup by name is needed.
     */
    private fun queryNotificationNames(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ): List<String> {
        val statement = connection.prepare(sql)
        val result = mutableListOf<String>()

        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())

            while (statement.step()) {
                result.add(statement.getText(0))
            }
        } finally {
            statement.close()
        }

        return result
    }

    /**
     * Binds the same two parameters as queryNotificationNames and collects column 0 of each row.
     * Only the SQL text passed in differs.
     */
    private fun queryUnreadNotificationNames(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ): List<String> {
        val statement = connection.prepare(sql)
        val result = mutableListOf<String>()

        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())

            while (statement.step()) {
                result.add(statement.getText(0))
            }
        } finally {
            statement.close()
        }

        return result
    }

    /**
     * Uses the same two-parameter mapping as queryNotifications, here applied to the unread SQL.
     */
    private fun queryUnreadNotifications(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ): List<NotificationMessageEntity> {
        val statement = connection.prepare(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())

            val userIdColumnIndex = getColumnIndexOrThrow(statement, "userId")
            val unitIdColumnIndex = getColumnIndexOrThrow(statement, "unitId")
            val textColumnIndex = getColumnIndexOrThrow(statement, "text")
            val notificationNameColumnIndex = getColumnIndexOrThrow(statement, "notificationName")
            val timeColumnIndex = getColumnIndexOrThrow(statement, "time")
            val formattedTimeColumnIndex = getColumnIndexOrThrow(statement, "formattedTime")
            val latitudeColumnIndex = getColumnIndexOrThrow(statement, "latitude")
            val longitudeColumnIndex = getColumnIndexOrThrow(statement, "longitude")
            val serverHashColumnIndex = getColumnIndexOrThrow(statement, "serverHash")
            val isReadColumnIndex = getColumnIndexOrThrow(statement, "isRead")
            val isRemovedColumnIndex = getColumnIndexOrThrow(statement, "isRemoved")
            val idColumnIndex = getColumnIndexOrThrow(statement, "id")
            while (statement.step()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.getText(textColumnIndex),
                    notificationName = statement.getText(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.getText(
                        formattedTimeColumnIndex
                    ),
                    latitude = if (statement.isNull(latitudeColumnIndex)) null else statement.getDouble(
                        latitudeColumnIndex
                    ),
                    longitude = if (statement.isNull(longitudeColumnIndex)) null else statement.getDouble(
                        longitudeColumnIndex
                    ),
                    serverHash = statement.getLong(serverHashColumnIndex).toInt(),
                    isRead = statement.getLong(isReadColumnIndex)
                        .toInt() != 0,
                    isRemoved = (if (statement.isNull(isRemovedColumnIndex)) null else statement.getLong(isRemovedColumnIndex)
                        .toInt())?.let { it != 0 }
                ).apply {
                    id = statement.getLong(idColumnIndex)
                }

                result.add(notification)
            }
        } finally {
            statement.close()
        }

        return result
    }

    /**
     * Adds a third parameter for the LIMIT of the unread SQL; the row mapping is unchanged.
     */
    private fun queryUnreadNotificationsLimit(
        sql: String,
        userId: Long,
        serverHash: Int,
        limit: Int,
        connection: SQLiteConnection
    ): List<NotificationMessageEntity> {
        val statement = connection.prepare(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())
            // limit is widened to Long. A negative value makes SQLite return every unread row.
            statement.bindLong(3, limit.toLong())

            val userIdColumnIndex = getColumnIndexOrThrow(statement, "userId")
            val unitIdColumnIndex = getColumnIndexOrThrow(statement, "unitId")
            val textColumnIndex = getColumnIndexOrThrow(statement, "text")
            val notificationNameColumnIndex = getColumnIndexOrThrow(statement, "notificationName")
            val timeColumnIndex = getColumnIndexOrThrow(statement, "time")
            val formattedTimeColumnIndex = getColumnIndexOrThrow(statement, "formattedTime")
            val latitudeColumnIndex = getColumnIndexOrThrow(statement, "latitude")
            val longitudeColumnIndex = getColumnIndexOrThrow(statement, "longitude")
            val serverHashColumnIndex = getColumnIndexOrThrow(statement, "serverHash")
            val isReadColumnIndex = getColumnIndexOrThrow(statement, "isRead")
            val isRemovedColumnIndex = getColumnIndexOrThrow(statement, "isRemoved")
            val idColumnIndex = getColumnIndexOrThrow(statement, "id")
            while (statement.step()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.getText(textColumnIndex),
                    notificationName = statement.getText(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.getText(
                        formattedTimeColumnIndex
                    ),
                    latitude = if (statement.isNull(latitudeColumnIndex)) null else statement.getDouble(
                        latitudeColumnIndex
                    ),
                    longitude = if (statement.isNull(longitudeColumnIndex)) null else statement.getDouble(
                        longitudeColumnIndex
                    ),
                    serverHash = statement.getLong(serverHashColumnIndex).toInt(),
                    isRead = statement.getLong(isReadColumnIndex)
                        .toInt() != 0,
                    isRemoved = (if (statement.isNull(isRemovedColumnIndex)) null else statement.getLong(isRemovedColumnIndex)
                        .toInt())?.let { it != 0 }
                ).apply {
                    id = statement.getLong(idColumnIndex)
                }

                result.add(notification)
            }
        } finally {
            statement.close()
        }

        return result
    }

    /**
     * Reaches the private adapter through the dao argument, which the caller passes as this. The
     * insert runs on the connection of the enclosing transaction.
     */
    private fun insertNotificationEntity(
        dao: NotificationMessageDao,
        entity: NotificationMessageEntity,
        connection: SQLiteConnection
    ): Long {
        return dao.insertionAdapter.insertAndReturnId(connection, entity)
    }

    /**
     * Inserts each entity with the same adapter on the same connection and returns their ids in
     * input order.
     */
    private fun insertNotificationEntities(
        dao: NotificationMessageDao,
        entities: List<NotificationMessageEntity>,
        connection: SQLiteConnection
    ): List<Long> {
        return dao.insertionAdapter.insertAndReturnIdsList(connection, entities)
    }

    /**
     * The SQL names userId and serverHash twice, once for the outer DELETE and once for the
     * subquery, so both pairs are bound, with limit last for the subquery's LIMIT.
     */
    private fun deleteOldNotifications(
        sql: String,
        userId: Long,
        serverHash: Int,
        limit: Int,
        connection: SQLiteConnection
    ) {
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())
            statement.bindLong(3, userId)
            statement.bindLong(4, serverHash.toLong())
            statement.bindLong(5, limit.toLong())
            // A single step runs the whole DELETE, and there are no result rows to read.
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Binds userId and then serverHash, in WHERE order. One step applies the update to every
     * matching row.
     */
    private fun markAllRead(sql: String, userId: Long, serverHash: Int, connection: SQLiteConnection) {
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Has the same shape as markAllRead; only the SQL text passed in differs.
     */
    private fun markAllRemoved(sql: String, userId: Long, serverHash: Int, connection: SQLiteConnection) {
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, userId)
            statement.bindLong(2, serverHash.toLong())
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Binds time, unitId, userId and serverHash in that order, to match the WHERE clause of
     * deleteNotification's SQL.
     */
    private fun markRemovedByTime(
        sql: String,
        time: Long,
        unitId: Long,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ) {
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, time)
            statement.bindLong(2, unitId)
            statement.bindLong(3, userId)
            statement.bindLong(4, serverHash.toLong())
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Binds the name first, then userId and serverHash, matching the WHERE order of the SQL.
     */
    private fun markRemovedByName(
        sql: String,
        notificationName: String,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ) {
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, notificationName)
            statement.bindLong(2, userId)
            statement.bindLong(3, serverHash.toLong())
            statement.step()
        } finally {
            statement.close()
        }
    }

    /**
     * Uses the same binding order as markRemovedByName: name, userId, then serverHash.
     */
    private fun markReadByName(
        sql: String,
        notificationName: String,
        userId: Long,
        serverHash: Int,
        connection: SQLiteConnection
    ) {
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, notificationName)
            statement.bindLong(2, userId)
            statement.bindLong(3, serverHash.toLong())
            statement.step()
        } finally {
            statement.close()
        }
    }

    companion object {
        /**
         * Returns an empty list, since every column here is bound and read with the statement's
         * own long, double and text calls.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
