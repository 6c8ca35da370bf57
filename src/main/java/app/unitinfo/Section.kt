package app.unitinfo

import app.tree.TreeParent

/**
 * A section of the unit info list: a titled group of [child2] rows, or, without children, one
 * title with its [value]. [isExpanded] is the state a new section opens in; null keeps the state
 * the list already shows.
 */
class Section(
    val name: String,
    val hasChild: Boolean = false,
    var isExpanded: Boolean? = null,
    var value: String? = null
) : TreeParent<SectionChild> {

    val child2: MutableList<SectionChild> = ArrayList()

    override val children: List<SectionChild>
        get() = if (hasChild) child2 else emptyList()

    override fun isExpandable(): Boolean = isExpanded == true
}
