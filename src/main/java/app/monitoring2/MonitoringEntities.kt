package app.monitoring2

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.local.session.MonitoringEntity
import java.util.ArrayList

/**
 * Builds monitoring entities for a list of group ids.
 * A known group without units is stored as a single entity with unit id -1.
 */
fun entitiesForGroups(
    groupIds: List<Long>?,
    groupData: List<GroupData>,
    hosted: Boolean,
): List<MonitoringEntity> {
    // A null list gives an empty result instead of throwing.
    if (groupIds == null) return arrayListOf()
    val entities = ArrayList<MonitoringEntity>()
    for (groupId in groupIds) {
        // Ids with no match in groupData are skipped. The lookup is linear, so the cost grows as
        // groupIds × groupData.
        val group = groupData.find { it.id == groupId } ?: continue
        if (group.unitIds.isEmpty()) {
            // The -1 placeholder keeps an empty group's id stored. loadUnitIdsWithGroup filters -1
            // back out.
            entities.add(MonitoringEntity(-1L, hosted, groupId))
        } else {
            // Example: groupIds [5, 7], where group 5 has units [1, 2] and 7 is unknown, gives two
            // entities, (1, group 5) and (2, group 5). Duplicate ids in groupIds add the group
            // twice.
            entities.addAll(ids(group.unitIds, hosted, groupId))
        }
    }
    return entities
}

/**
 * Builds entities for the provided unit ids.
 */
fun ids(
    unitIds: List<Long>?,
    hosted: Boolean,
    groupId: Long? = null,
    unit: Boolean = false,
): List<MonitoringEntity> {
    // Input order is kept. A null list gives an empty list.
    return unitIds?.map { unitId ->
        MonitoringEntity(unitId, hosted, groupId, unit)
    } ?: arrayListOf()
}

/**
 * Builds entities for a group-to-units map.
 * A group without units is stored as a single entity with unit id -1.
 */
fun entitiesForUnitMap(
    idMap: Map<Long, List<Long>?>?,
    hosted: Boolean,
): List<MonitoringEntity> {
    idMap ?: return arrayListOf()
    val entities = ArrayList<MonitoringEntity>()
    for ((groupId, unitIds) in idMap) {
        // A null value and an empty list are treated the same and both become the -1 placeholder.
        if (unitIds.isNullOrEmpty()) {
            entities.add(MonitoringEntity(-1L, hosted, groupId))
        } else {
            entities.addAll(ids(unitIds, hosted, groupId))
        }
    }
    return entities
}
