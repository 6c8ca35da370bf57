package app.unitinfo

import android.view.View
import app.tree.NodeViewHolder
import app.ui.binding.ItemSectionBinding

/**
 * The title row of a section with rows: a click opens or closes the section, and the listener is
 * told the section and whether it is now open.
 */
class ExpandableSectionViewHolder(
    private val binding: ItemSectionBinding,
    private val onToggle: (Section, Boolean) -> Unit
) : NodeViewHolder<Section, SectionChild>(binding.root) {

    private var section: Section? = null

    override fun bind(parent: Section, position: Int) {
        section = parent
        binding.dateTextView.text = parent.name
        showArrow(isExpanded)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        section?.let { onToggle(it, isExpanded) }
    }

    override fun onExpansionToggled(isExpanded: Boolean, animate: Boolean) {
        showArrow(isExpanded)
    }

    private fun showArrow(isExpanded: Boolean) {
        binding.arrowImageView.rotation = if (isExpanded) 180f else 0f
    }
}
