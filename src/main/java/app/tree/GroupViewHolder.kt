/*
 * Base holder for ExpandableGroupAdapter child rows. The adapter sets adapter when it creates the
 * holder, and clicks do nothing by default.
 */
package app.tree

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder

abstract class GroupViewHolder<C>(open val containerView: View) : RecyclerView.ViewHolder(containerView), ItemBinder<C>, View.OnClickListener {

    internal var adapter: ExpandableGroupAdapter<*, *, *, *>? = null

    override fun onClick(v: View?) {}
}
