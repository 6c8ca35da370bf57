/*
 * Maps one row of the Room table "commands", each tied to a row of UnitEntity through unit_id, so
 * deleting that unit also deletes its commands. The index on unit_id lets that cascade find child
 * rows without a table scan.
 */
package com.jalberix.wialon.local.command

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.jalberix.wialon.local.item.UnitEntity

@Entity(tableName = "commands",
    indices = [Index("unit_id")],
    foreignKeys = [ForeignKey(
        entity = UnitEntity::class,
        parentColumns = ["id"],
        childColumns = ["unit_id"],
        onDelete = ForeignKey.CASCADE)])
data class CommandEntity(
    val name: String,
    @ColumnInfo(name = "command_type")
    val commandType: String,
    val params: String,
    @ColumnInfo(name = "access_level")
    val accessLevel: Long,
    @ColumnInfo(name = "connection_type")
    val connectionType: String?) {

        /**
         * Declared in the body rather than the constructor, so id and unitId are left out of the
         * data class's equals, hashCode, toString and copy. An id of 0 lets Room assign a fresh
         * one on insert.
         */
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0
        /**
         * Holds the owning UnitEntity id and stays 0 until the caller sets it.
         */
        @ColumnInfo(name = "unit_id")
        var unitId: Long = 0
}
