package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalberix.wialon.data.model.item.UnitPropertyData

/**
 * One row of `units`. The columns and their order follow the table that AppDatabase_Impl creates;
 * property is kept as JSON text through UnitPropertyDataConverter.
 */
@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey val id: Long,
    val uid: String?,
    val name: String?,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val property: UnitPropertyData?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val unitConnectionStatus: Int?,
    val gprsCounter: Long?
)
