package app.notification5

import c9.b_2
import c9.d_2
import com.jalberix.wialon.local.notifications.NotificationMessageEntity
import s8.h_2
import s8.y_2
import y8.k_2

/**
 * Data access for the notificationMessages table. Every query and update is scoped by both userId
 * and serverHash, so rows for another user or server are never read or changed.
 */
class NotificationMessageDao(private val database: y_2) : NotificationRepository() {

    private val insertionAdapter = NotificationMessageInsertAdapter()

    /**
     * Rows are hidden rather than deleted by the remove methods, so reads filter on isRemoved = 0.
     * Rows whose isRemoved is NULL fail `isRemoved = 0` as well, so they are left out too.
     */
    override fun getNotifications(userId: Long, serverHash: Int): List<NotificationMessageEntity> {
        // Read methods pass (true, false) here and write methods pass (false, true). Keep that
        // pairing when adding a query.
        return y8.b_2.c(database, true, false) { _connection ->
            queryNotifications(
                "SELECT * FROM notificationMessages WHERE userId = ? AND serverHash = ? AND isRemoved = 0 ORDER BY time DESC",
                userId,
                serverHash,
                _connection
            )
        }
    }

    override fun getNotificationsInRange(
        userId: Long,
        serverHash: Int,
        offset: Int,
        limit: Int
    ): List<NotificationMessageEntity> {
        // Results are newest first. For example, limit 20 with offset 40 returns the 41st to 60th
        // newest visible rows, and an offset past the end gives an empty list.
        return y8.b_2.c(database, true, false) { _connection ->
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

    override fun getNotificationsByName(
        userId: Long,
        notificationName: String,
        serverHash: Int,
        offset: Int,
        limit: Int
    ): List<NotificationMessageEntity> {
        // Paged like getNotificationsInRange, but only rows whose name matches exactly.
        return y8.b_2.c(database, true, false) { _connection ->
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

    override fun getNotificationNames(userId: Long, serverHash: Int): List<String> {
        // Names are sorted alphabetically, and DISTINCT collapses repeats, so each name appears
        // once.
        return y8.b_2.c(database, true, false) { _connection ->
            queryNotificationNames(
                "SELECT DISTINCT notificationName FROM notificationMessages WHERE userId = ? AND serverHash = ? AND isRemoved = 0 ORDER BY notificationName",
                userId,
                serverHash,
                _connection
            )
        }
    }

    // Returns the distinct names of unread notifications.
    override fun getServerHashes(userId: Long, serverHash: Int): List<String> {
        return y8.b_2.c(database, true, false) { _connection ->
            queryUnreadNotificationNames(
                "SELECT DISTINCT notificationName FROM notificationMessages WHERE isRead = 0 AND userId = ? AND serverHash = ? ORDER BY time DESC",
                userId,
                serverHash,
                _connection
            )
        }
    }

    override fun getUnreadNotifications(userId: Long, serverHash: Int): List<NotificationMessageEntity> {
        return y8.b_2.c(database, true, false) { _connection ->
            queryUnreadNotifications(
                "SELECT * FROM notificationMessages WHERE isRead = 0 AND userId = ? AND serverHash = ? ORDER BY time DESC",
                userId,
                serverHash,
                _connection
            )
        }
    }

    override fun getNotificationsFrom(
        userId: Long,
        serverHash: Int,
        limit: Int
    ): List<NotificationMessageEntity> {
        // At most [limit] of the newest unread rows are returned.
        return y8.b_2.c(database, true, false) { _connection ->
            queryUnreadNotificationsLimit(
                "SELECT * FROM notificationMessages WHERE isRead = 0 AND userId = ? AND serverHash = ? ORDER BY time DESC LIMIT ?",
                userId,
                serverHash,
                limit,
                _connection
            )
        }
    }

    override fun insertNotification(messages: NotificationMessageEntity): Long {
        // Writes pass (false, true), like every other modifying method here.
        return y8.b_2.c(database, false, true) { _connection ->
            insertNotificationEntity(this, messages, _connection)
        }
    }

    override fun insertNotifications(messages: List<NotificationMessageEntity>): List<Long> {
        return y8.b_2.c(database, false, true) { _connection ->
            insertNotificationEntities(this, messages, _connection)
        }
    }

    // Deletes all messages except the newest [limit] ones.
    override fun markAsRead(userId: Long, serverHash: Int, limit: Int) {
        y8.b_2.c(database, false, true) { _connection ->
            deleteOldNotifications(
                "DELETE FROM notificationMessages WHERE userId = ? AND serverHash = ? AND id NOT IN (SELECT id FROM notificationMessages WHERE userId = ? AND serverHash = ? ORDER BY time DESC LIMIT ?)",
                userId,
                serverHash,
                limit,
                _connection
            )
        }
    }

    override fun markAllAsRead(userId: Long, serverHash: Int) {
        y8.b_2.c(database, false, true) { _connection ->
            markAllRead(
                "UPDATE notificationMessages SET isRead = 1 WHERE userId = ? AND serverHash = ?",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * This is a soft delete. Rows stay in the table with isRemoved = 1, and only markAsRead
     * physically deletes rows.
     */
    override fun deleteAllNotifications(userId: Long, serverHash: Int) {
        y8.b_2.c(database, false, true) { _connection ->
            markAllRemoved(
                "UPDATE notificationMessages SET isRemoved = 1 WHERE userId = ? AND serverHash = ?",
                userId,
                serverHash,
                _connection
            )
        }
    }

    /**
     * Rows are matched by time and unitId, so every row sharing both values for this user and
     * server is marked, not just one.
     */
    override fun deleteNotification(time: Long, unitId: Long, userId: Long, serverHash: Int) {
        y8.b_2.c(database, false, true) { _connection ->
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

    override fun deleteNotificationsByName(notificationName: String, userId: Long, serverHash: Int) {
        y8.b_2.c(database, false, true) { _connection ->
            markRemovedByName(
                "UPDATE notificationMessages SET isRemoved = 1 WHERE notificationName = ? AND userId = ? AND serverHash = ?",
                notificationName,
                userId,
                serverHash,
                _connection
            )
        }
    }

    override fun removeStaleNotificationsByName(
        notificationName: String,
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        y8.b_2.c(database, false, true) { _connection ->
            super.removeStaleNotificationsByName(
                notificationName,
                notificationsIds,
                userId,
                serverHash
            )
        }
    }

    override fun removeStaleNotifications(
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        y8.b_2.c(database, false, true) { _connection ->
            super.removeStaleNotifications(notificationsIds, userId, serverHash)
        }
    }

    override fun removeNotifications(
        notifications: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        y8.b_2.c(database, false, true) { _connection ->
            super.removeNotifications(notifications, userId, serverHash)
        }
    }

    // Marks all messages with the given name as read.
    override fun markAsRemoved(userId: Long, notificationName: String, serverHash: Int) {
        y8.b_2.c(database, false, true) { _connection ->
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
     * The twelve placeholders follow the column list in the INSERT, with id last. Because the
     * INSERT uses OR IGNORE, a row that breaks a unique or primary key constraint is skipped
     * rather than raising an error.
     */
    private class NotificationMessageInsertAdapter : h_2<NotificationMessageEntity>() {
        // An id of 0 is stored as NULL so that a new id is generated.
        override fun b(): String =
            "INSERT OR IGNORE INTO `notificationMessages` (`userId`,`unitId`,`text`,`notificationName`,`time`,`formattedTime`,`latitude`,`longitude`,`serverHash`,`isRead`,`isRemoved`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

        /**
         * Each index passed here must match the position of its column in the INSERT column list.
         * Moving a column there means renumbering every call below it.
         */
        override fun a(statement: d_2, entity: NotificationMessageEntity) {
            statement.x(1, entity.userId)
            statement.x(2, entity.unitId)
            statement.X(3, entity.text)
            statement.X(4, entity.notificationName)
            statement.x(5, entity.time)
            // The nullable fields each take a separate branch for null, so a missing value is not
            // written as an empty string or 0.0.
            val _tmpFormattedTime = entity.formattedTime
            if (_tmpFormattedTime == null) {
                statement.A(6)
            } else {
                statement.X(6, _tmpFormattedTime)
            }
            val _tmpLatitude = entity.latitude
            if (_tmpLatitude == null) {
                statement.A(7)
            } else {
                statement.l(7, _tmpLatitude)
            }
            val _tmpLongitude = entity.longitude
            if (_tmpLongitude == null) {
                statement.A(8)
            } else {
                statement.l(8, _tmpLongitude)
            }
            // serverHash is widened to Long when stored and narrowed back with toInt() when read.
            // A value written from an Int therefore round-trips unchanged.
            statement.x(9, entity.serverHash.toLong())
            // Booleans are stored as the integers 1 and 0.
            val isReadFlag = if (entity.isRead) 1L else 0L
            statement.x(10, isReadFlag)
            // isRemoved has three states: true is written as 1, false as 0, and null goes through
            // its own branch. Rows written with null do not match the `isRemoved = 0` filters used
            // by the read queries.
            val _tmpIsRemoved = entity.isRemoved
            val isRemovedFlag: Int?
            if (_tmpIsRemoved != null) {
                isRemovedFlag = if (_tmpIsRemoved) 1 else 0
            } else {
                isRemovedFlag = null
            }
            if (isRemovedFlag == null) {
                statement.A(11)
            } else {
                statement.x(11, isRemovedFlag.toLong())
            }
            // id is the twelfth column, so it is bound last. The existing nullif rule applies to
            // this value.
            statement.x(12, entity.id)
        }
    }

    private fun queryNotifications(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ): List<NotificationMessageEntity> {
        // The statement is closed in the finally block, both after a normal return and when
        // binding or reading throws.
        val statement = connection.V1(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())

            val userIdColumnIndex = k_2.c(statement, "userId")
            val unitIdColumnIndex = k_2.c(statement, "unitId")
            val textColumnIndex = k_2.c(statement, "text")
            val notificationNameColumnIndex = k_2.c(statement, "notificationName")
            val timeColumnIndex = k_2.c(statement, "time")
            val formattedTimeColumnIndex = k_2.c(statement, "formattedTime")
            val latitudeColumnIndex = k_2.c(statement, "latitude")
            val longitudeColumnIndex = k_2.c(statement, "longitude")
            val serverHashColumnIndex = k_2.c(statement, "serverHash")
            val isReadColumnIndex = k_2.c(statement, "isRead")
            val isRemovedColumnIndex = k_2.c(statement, "isRemoved")
            val idColumnIndex = k_2.c(statement, "id")
            // One entity is built per result row. isRead maps any nonzero value to true. isRemoved
            // keeps NULL as null, and otherwise also treats nonzero as true.
            while (statement.S1()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.A1(textColumnIndex),
                    notificationName = statement.A1(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.A1(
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
                    // id is not a constructor parameter, so it is assigned after the entity is
                    // built.
                    id = statement.getLong(idColumnIndex)
                }

                result.add(notification)
            }
        } finally {
            statement.close()
        }

        return result
    }

    private fun queryNotificationsPage(
        sql: String,
        userId: Long,
        serverHash: Int,
        limit: Int,
        offset: Int,
        connection: b_2
    ): List<NotificationMessageEntity> {
        val statement = connection.V1(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())
            statement.x(3, limit.toLong())
            // The SQL reads LIMIT ? OFFSET ?, so limit takes position 3 and offset position 4,
            // even though this method receives offset first.
            statement.x(4, offset.toLong())

            val userIdColumnIndex = k_2.c(statement, "userId")
            val unitIdColumnIndex = k_2.c(statement, "unitId")
            val textColumnIndex = k_2.c(statement, "text")
            val notificationNameColumnIndex = k_2.c(statement, "notificationName")
            val timeColumnIndex = k_2.c(statement, "time")
            val formattedTimeColumnIndex = k_2.c(statement, "formattedTime")
            val latitudeColumnIndex = k_2.c(statement, "latitude")
            val longitudeColumnIndex = k_2.c(statement, "longitude")
            val serverHashColumnIndex = k_2.c(statement, "serverHash")
            val isReadColumnIndex = k_2.c(statement, "isRead")
            val isRemovedColumnIndex = k_2.c(statement, "isRemoved")
            val idColumnIndex = k_2.c(statement, "id")
            while (statement.S1()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.A1(textColumnIndex),
                    notificationName = statement.A1(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.A1(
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

    private fun queryNotificationsByName(
        sql: String,
        userId: Long,
        notificationName: String,
        serverHash: Int,
        limit: Int,
        offset: Int,
        connection: b_2
    ): List<NotificationMessageEntity> {
        val statement = connection.V1(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.x(1, userId)
            statement.X(2, notificationName)
            statement.x(3, serverHash.toLong())
            // As in queryNotificationsPage, limit precedes offset to match LIMIT ? OFFSET ? in the
            // SQL.
            statement.x(4, limit.toLong())
            statement.x(5, offset.toLong())

            val userIdColumnIndex = k_2.c(statement, "userId")
            val unitIdColumnIndex = k_2.c(statement, "unitId")
            val textColumnIndex = k_2.c(statement, "text")
            val notificationNameColumnIndex = k_2.c(statement, "notificationName")
            val timeColumnIndex = k_2.c(statement, "time")
            val formattedTimeColumnIndex = k_2.c(statement, "formattedTime")
            val latitudeColumnIndex = k_2.c(statement, "latitude")
            val longitudeColumnIndex = k_2.c(statement, "longitude")
            val serverHashColumnIndex = k_2.c(statement, "serverHash")
            val isReadColumnIndex = k_2.c(statement, "isRead")
            val isRemovedColumnIndex = k_2.c(statement, "isRemoved")
            val idColumnIndex = k_2.c(statement, "id")
            while (statement.S1()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.A1(textColumnIndex),
                    notificationName = statement.A1(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.A1(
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

    private fun queryNotificationNames(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ): List<String> {
        val statement = connection.V1(sql)
        val result = mutableListOf<String>()

        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())

            while (statement.S1()) {
                // The SELECT returns a single column, so index 0 is the name.
                result.add(statement.A1(0))
            }
        } finally {
            statement.close()
        }

        return result
    }

    private fun queryUnreadNotificationNames(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ): List<String> {
        val statement = connection.V1(sql)
        val result = mutableListOf<String>()

        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())

            while (statement.S1()) {
                result.add(statement.A1(0))
            }
        } finally {
            statement.close()
        }

        return result
    }

    private fun queryUnreadNotifications(
        sql: String,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ): List<NotificationMessageEntity> {
        val statement = connection.V1(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())

            val userIdColumnIndex = k_2.c(statement, "userId")
            val unitIdColumnIndex = k_2.c(statement, "unitId")
            val textColumnIndex = k_2.c(statement, "text")
            val notificationNameColumnIndex = k_2.c(statement, "notificationName")
            val timeColumnIndex = k_2.c(statement, "time")
            val formattedTimeColumnIndex = k_2.c(statement, "formattedTime")
            val latitudeColumnIndex = k_2.c(statement, "latitude")
            val longitudeColumnIndex = k_2.c(statement, "longitude")
            val serverHashColumnIndex = k_2.c(statement, "serverHash")
            val isReadColumnIndex = k_2.c(statement, "isRead")
            val isRemovedColumnIndex = k_2.c(statement, "isRemoved")
            val idColumnIndex = k_2.c(statement, "id")
            while (statement.S1()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.A1(textColumnIndex),
                    notificationName = statement.A1(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.A1(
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

    private fun queryUnreadNotificationsLimit(
        sql: String,
        userId: Long,
        serverHash: Int,
        limit: Int,
        connection: b_2
    ): List<NotificationMessageEntity> {
        val statement = connection.V1(sql)
        val result = mutableListOf<NotificationMessageEntity>()

        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())
            statement.x(3, limit.toLong())

            val userIdColumnIndex = k_2.c(statement, "userId")
            val unitIdColumnIndex = k_2.c(statement, "unitId")
            val textColumnIndex = k_2.c(statement, "text")
            val notificationNameColumnIndex = k_2.c(statement, "notificationName")
            val timeColumnIndex = k_2.c(statement, "time")
            val formattedTimeColumnIndex = k_2.c(statement, "formattedTime")
            val latitudeColumnIndex = k_2.c(statement, "latitude")
            val longitudeColumnIndex = k_2.c(statement, "longitude")
            val serverHashColumnIndex = k_2.c(statement, "serverHash")
            val isReadColumnIndex = k_2.c(statement, "isRead")
            val isRemovedColumnIndex = k_2.c(statement, "isRemoved")
            val idColumnIndex = k_2.c(statement, "id")
            while (statement.S1()) {
                val notification = NotificationMessageEntity(
                    userId = statement.getLong(userIdColumnIndex),
                    unitId = statement.getLong(unitIdColumnIndex),
                    text = statement.A1(textColumnIndex),
                    notificationName = statement.A1(notificationNameColumnIndex),
                    time = statement.getLong(timeColumnIndex),
                    formattedTime = if (statement.isNull(formattedTimeColumnIndex)) null else statement.A1(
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

    private fun insertNotificationEntity(
        dao: NotificationMessageDao,
        entity: NotificationMessageEntity,
        connection: b_2
    ): Long {
        return dao.insertionAdapter.e(connection, entity)
    }

    private fun insertNotificationEntities(
        dao: NotificationMessageDao,
        entities: List<NotificationMessageEntity>,
        connection: b_2
    ): List<Long> {
        return dao.insertionAdapter.f(connection, entities)
    }

    private fun deleteOldNotifications(
        sql: String,
        userId: Long,
        serverHash: Int,
        limit: Int,
        connection: b_2
    ) {
        // The subquery keeps the [limit] newest rows for this user and server, and everything else
        // is deleted. For example, with 150 rows and limit 100, the 50 oldest go. The subquery
        // does not filter on isRemoved, so soft-removed rows count toward the 100 kept.
        val statement = connection.V1(sql)
        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())
            // The subquery repeats the userId and serverHash filters, so the same two values are
            // bound again at positions 3 and 4.
            statement.x(3, userId)
            statement.x(4, serverHash.toLong())
            // In SQLite a negative LIMIT means no upper bound. The subquery then keeps every row,
            // and nothing is deleted.
            statement.x(5, limit.toLong())
            statement.S1()
        } finally {
            statement.close()
        }
    }

    private fun markAllRead(sql: String, userId: Long, serverHash: Int, connection: b_2) {
        val statement = connection.V1(sql)
        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())
            statement.S1()
        } finally {
            statement.close()
        }
    }

    private fun markAllRemoved(sql: String, userId: Long, serverHash: Int, connection: b_2) {
        val statement = connection.V1(sql)
        try {
            statement.x(1, userId)
            statement.x(2, serverHash.toLong())
            statement.S1()
        } finally {
            statement.close()
        }
    }

    private fun markRemovedByTime(
        sql: String,
        time: Long,
        unitId: Long,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ) {
        val statement = connection.V1(sql)
        try {
            statement.x(1, time)
            statement.x(2, unitId)
            statement.x(3, userId)
            statement.x(4, serverHash.toLong())
            statement.S1()
        } finally {
            statement.close()
        }
    }

    private fun markRemovedByName(
        sql: String,
        notificationName: String,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ) {
        val statement = connection.V1(sql)
        try {
            statement.X(1, notificationName)
            statement.x(2, userId)
            statement.x(3, serverHash.toLong())
            statement.S1()
        } finally {
            statement.close()
        }
    }

    private fun markReadByName(
        sql: String,
        notificationName: String,
        userId: Long,
        serverHash: Int,
        connection: b_2
    ) {
        val statement = connection.V1(sql)
        try {
            statement.X(1, notificationName)
            statement.x(2, userId)
            statement.x(3, serverHash.toLong())
            statement.S1()
        } finally {
            statement.close()
        }
    }

    companion object {
        fun getDependencies(): List<gu.c_2<*>> = emptyList()
    }
}
