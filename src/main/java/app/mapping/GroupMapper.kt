/*
 * Converts domain groups into GroupInfo models and, for the map-based path, fills each model's
 * units from units paired with possibly null states. Models can also be wrapped in GroupItem. The
 * GroupMapper object only forwards to the top-level functions.
 */
package app.mapping

import app.main.visibility.GroupItem
import app.model.GroupInfo
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState

fun toGroupsWithUnits(map: Map<Group, Map<AppUnit, UnitState?>>): List<GroupInfo> {
    val result: MutableList<GroupInfo> = ArrayList()
    for ((group, value) in map) {
        // unitIds is a copy of the group's unitIds; each mapped unit is appended to units.
        val item = group.toGroupModel()
        // Added before its units are appended, but the list holds the same object, so the units
        // still appear; output follows the map's iteration order.
        result.add(item)
        for ((appUnit, state) in value) {
            val unit = appUnit.toUnitWithState(state)
            item.units.add(unit)
        }
    }
    return result
}

fun toGroupModels(groups: List<Group>): List<GroupItem> = groups
    .map { group -> GroupItem(group.toGroupModel()) }

fun Group.toGroupModel(): GroupInfo {
    return GroupInfo(
        id = id,
        name = name,
        iconUrl = iconUrl,
        unitIds = unitIds.toMutableList(),
        hasCommands = hasCommands,
        hasReportTemplates = hasReportTemplates,
    )
}

object GroupMapper {
    fun toGroupsWithUnits(map: Map<Group, Map<AppUnit, UnitState?>>) = app.mapping.toGroupsWithUnits(map)

    fun toGroupModels(groups: List<Group>) = app.mapping.toGroupModels(groups)

    fun toGroupModel(group: Group) = group.toGroupModel()
}
