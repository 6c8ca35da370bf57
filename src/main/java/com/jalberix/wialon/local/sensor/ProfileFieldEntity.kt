package com.jalberix.wialon.local.sensor

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One profile field of one unit; (unitId, fieldId) is unique.
 */
@Entity(tableName = "profileFields", indices = [Index(value = ["unitId", "fieldId"], unique = true)])
data class ProfileFieldEntity(
    val unitId: Long,
    val fieldId: Long,
    val name: String?,
    val value: String?
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
