/*
 * bind fills the row's name and value and shows the arrow only on sensor rows. It then replaces
 * both listeners, so a recycled row acts for the item and position it was last bound to.
 */
package app.unitinfo

import android.text.util.Linkify
import android.view.View
import app.list.ItemClickListener
import app.tree.GroupViewHolder
import app.ui.binding.SectionChildBinding

/**
 * A row of a section. A long press copies its value; a click on a sensor row opens the sensor's
 * chart.
 */
class SectionChildViewHolder(
    private val binding: SectionChildBinding,
    private val onItemClickListener: ItemClickListener<Any>,
    private val onSectionChildClick: (SectionChild) -> Unit
) : GroupViewHolder<SectionChild>(binding.root) {

    override fun bind(item: SectionChild, position: Int) {
        binding.titleTextView.text = item.name
        binding.valueTextView.text = item.value
        if (item.isLinkify) {
            // addLinks runs after the value is set, because it marks up the text the view holds
            // now.
            Linkify.addLinks(binding.valueTextView, Linkify.PHONE_NUMBERS)
        }
        binding.arrowImageView.visibility = if (item.isSensor) View.VISIBLE else View.GONE
        binding.root.setOnClickListener {
            if (item.isSensor) onSectionChildClick(item)
        }
        binding.root.setOnLongClickListener { view ->
            onItemClickListener.onItemClick(item, view, position)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }
}
