/*
 * Room result type pairing one UnitEntity, embedded as its own columns, with the PositionEntity
 * whose unit_id equals that unit's id, or null when no such row exists.
 */
package com.jalberix.wialon.local.composite

import androidx.room.Embedded
import androidx.room.Relation
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity

class UnitWithPosition(@Embedded val unit: UnitEntity,
                       @Relation(
                                   parentColumn = "id",
                                   entityColumn = "unit_id"
                       )
                       val position: PositionEntity?)
