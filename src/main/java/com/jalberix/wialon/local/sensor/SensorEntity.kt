package com.jalberix.wialon.local.sensor

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One sensor of one unit; (unitId, sensorId) is unique.
 */
@Entity(tableName = "sensors", indices = [Index(value = ["unitId", "sensorId"], unique = true)])
data class SensorEntity(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val description: String?,
    val metrics: String?,
    val sensorFlags: Int?,
    val parameter: String?,
    val configuration: String?,
    val creationTime: Long?
) {
    /**
     * Kept out of the constructor; 0 means no id yet and makes SQLite assign one.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
