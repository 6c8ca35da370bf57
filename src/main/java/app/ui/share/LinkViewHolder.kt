package app.ui.share

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PromoCustomizableUnitCardBinding

/**
 * ViewHolder that wires the card buttons to an [ItemActionListener].
 *
 * @param[binding] view of item element layout
 * @param[listener] interface to interact with item actions
 */
class LinkViewHolder(
        private val binding: PromoCustomizableUnitCardBinding, private val listener: ItemActionListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Link interface active buttons with listener
     */
    init {
        // Listeners are set once here and not on rebind. Settings opens, got-it shares and close
        // deletes.
        binding.goToSettingsButton.setOnClickListener { listener.onOpenClicked() }
        binding.gotItButton.setOnClickListener { listener.onShareClicked() }
        binding.closeButton.setOnClickListener { listener.onDeleteClicked() }
    }

    companion object
}
