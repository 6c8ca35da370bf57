/*
 * Room access to the userMessages table, scoped per user. It reads a user's messages newest first
 * by t, inserts in bulk, deletes all of a user's rows or one row, and sets the read flag.
 * Single-row deletes and updates match on both messageId and userId, so they only touch that
 * user's row.
 */
package app.usermessages

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalberix.wialon.local.usermessages.UserMessagesEntity

@Dao
abstract class UserMessagesDao{

    @Query("SELECT * FROM userMessages WHERE userId=:userId ORDER BY t DESC")
    abstract fun getMessagesForUser(userId: Long): List<UserMessagesEntity>

    /**
     * With ABORT, a row that breaks a table constraint makes the insert throw instead of replacing
     * or skipping that row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertMessages(messages: List<UserMessagesEntity>)

    @Query("DELETE FROM userMessages WHERE userId=:userId")
    abstract fun deleteAllForUser(userId: Long)

    @Query("DELETE FROM userMessages WHERE (messageId = :messageId AND userId=:userId)")
    abstract fun deleteMessage(userId: Long, messageId: Int)

    @Query("UPDATE userMessages SET isRead=:isRead WHERE (messageId = :messageId AND userId=:userId)")
    abstract fun updateReadStatus(userId: Long, isRead: Boolean, messageId: Int)
}
