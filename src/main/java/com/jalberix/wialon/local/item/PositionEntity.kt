package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The last known position of one unit: `positions` is keyed by unitId, so a unit has at most one
 * row. Only flag may be NULL.
 */
@Entity(tableName = "positions")
data class PositionEntity(
    @PrimaryKey val unitId: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
)
