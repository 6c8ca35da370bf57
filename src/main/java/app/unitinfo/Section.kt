package app.unitinfo

import app.tree.TreeParent

/**
 * A section of the unit info list: a titled group of [childRows], or, without children, one
 * title with its [value]. [isExpanded] is the state a new section opens in; null keeps the state
 * the list already shows.
 */
class Section(
    val name: String,
    val hasChild: Boolean = false,
    var isExpanded: Boolean? = null,
    var value: String? = null
) : TreeParent<SectionChild> {

    val childRows: MutableList<SectionChild> = ArrayList()

    override val children: List<SectionChild>
        get() = if (hasChild) childRows else emptyList()

    override fun isExpandable(): Boolean = isExpanded == true
}
