package app.tree

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder

open class NodeViewHolder<P : TreeParent<C>, C>(
    open val containerView: View
) : RecyclerView.ViewHolder(containerView),
    ItemBinder<P>,
    View.OnClickListener {

    /**
     * Stores reference of [ExpandableGroupAdapter]
     */
    var parentAdapter: ExpandableGroupAdapter<*, *, *, *>? = null

    /**
     * Stores reference of [GroupExpandListener] to notify when item collapsed or expanded
     */
    var expansionListener: GroupExpandListener? = null

    /**
     * Stores expansion value of corresponding list item
     */
    var isExpanded: Boolean = true

    /**
     * Checks if item is can be expanded or collapsed.
     */
    val isExpandable: Boolean
        get() = true


    /**
     * Set click listener to item view.
     */
    fun setupClickListener() {
        // Clicks anywhere on the item view reach onClick, which flips between expanded and
        // collapsed.
        itemView.setOnClickListener(this)
    }

    /**
     * Overrides must call super, or a click no longer toggles the state and notifies the listener.
     */
    @CallSuper
    override fun onClick(v: View?) {
        if (isExpanded) collapseView() else expandView()
    }

    /**
     * Binds nothing by default.
     */
    override fun bind(parent: P, position: Int) = Unit

    /**
     * Override to provide expand or collapse animation
     *
     * @param isExpanded indicates whether view is expanded or not
     * @param animate    true to actually animate, false otherwise
     */
    open fun onExpansionToggled(isExpanded: Boolean, animate: Boolean = false) = Unit

    /**
     * Call to collapse the group
     *
     * @param animate true to animate, false otherwise
     */
    protected fun collapseView(animate: Boolean = true) {
        // The flag is set before the listener and the hook run, so both see the new state.
        isExpanded = false
        // adapterPosition is RecyclerView.NO_POSITION (-1) if the holder is not bound to a
        // position at that moment.
        expansionListener?.onGroupCollapsed(adapterPosition)
        onExpansionToggled(false, animate)
    }

    /**
     * Call to expand the group
     *
     * @param animate true to animate, false otherwise
     */
    protected fun expandView(animate: Boolean = true) {
        isExpanded = true
        expansionListener?.onGroupExpanded(adapterPosition)
        onExpansionToggled(true, animate)
    }
}
