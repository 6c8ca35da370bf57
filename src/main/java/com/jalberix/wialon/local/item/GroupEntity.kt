package com.jalberix.wialon.local.item

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of `groups`. The columns carry a g_ prefix so that they stay apart from the units
 * columns when both tables are joined; unit_ids is a JSON list through LongListConverter.
 */
@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey
    @ColumnInfo(name = "g_id")
    val id: Long,
    @ColumnInfo(name = "g_name")
    val name: String,
    @ColumnInfo(name = "g_icon_url")
    val iconUrl: String?,
    @ColumnInfo(name = "unit_ids")
    val unitIds: List<Long>
)
