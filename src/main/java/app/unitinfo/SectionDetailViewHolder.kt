package app.unitinfo

import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder
import app.list.ItemClickListener
import app.ui.binding.SectionRootBinding

/** A section without rows: its title and value on one line; a long press copies the value. */
class SectionDetailViewHolder(
    private val binding: SectionRootBinding,
    private val onItemClickListener: ItemClickListener<Any>
) : RecyclerView.ViewHolder(binding.root), ItemBinder<Section> {

    override fun bind(item: Section, position: Int) {
        binding.titleTextView.text = item.name
        binding.valueTextView.text = item.value ?: ""
        binding.root.setOnLongClickListener { view ->
            onItemClickListener.onItemClick(item, view, position)
            true
        }
    }
}
