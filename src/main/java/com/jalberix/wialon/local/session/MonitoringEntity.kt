package com.jalberix.wialon.local.session

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One unit on the monitoring list, hosted or not, alone (groupId null) or through a group.
 */
@Entity(tableName = "monitoring")
data class MonitoringEntity(
    @ColumnInfo(name = "unit_id")
    val unitId: Long,
    @ColumnInfo(name = "is_hosting")
    val isHosting: Boolean,
    @ColumnInfo(name = "group_id")
    val groupId: Long? = null,
    @ColumnInfo(name = "is_unit_update")
    val isUnitUpdate: Boolean = false
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
