package com.jalberix.wialon.local.parameters

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One named parameter value of one unit; (unitId, name) is unique.
 */
@Entity(tableName = "parameters", indices = [Index(value = ["unitId", "name"], unique = true)])
data class ParameterEntity(
    val unitId: Long,
    val name: String,
    val value: String,
    val time: Long
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
