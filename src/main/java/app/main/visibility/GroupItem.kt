/*
 * Wraps either a unit or a group as a Named item whose identity is its id alone.
 */
package app.main.visibility

import app.model.GroupInfo
import app.model.ItemModel
import app.usecase.Named

class GroupItem private constructor(
    val id: Long,
    private val groupName: String,
    var iconUrl: String?,
    var unitIds: List<Long>?
) : Named() {

    /**
     * Units have no member list, so unitIds stays null.
     */
    constructor(unit: ItemModel) : this(unit.id, unit.name, unit.iconUrl, null)

    constructor(group: GroupInfo) : this(group.id, group.name, group.iconUrl, group.unitIds)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupItem) return false
        // Only id counts, so a unit and a group with the same id are equal even if their names or
        // icons differ.
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Exposes the wrapped name through Named.
     */
    override val name: String
        get() = groupName
}
