package com.jalberix.wialon.local.composite

import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity

/**
 * One row of the units-monitoring-groups join: each part is null only when all of its columns are
 * NULL.
 */
class FullUnitWithGroup(
    val unit: UnitEntity?,
    val position: PositionEntity?,
    val group: GroupEntity?
)
