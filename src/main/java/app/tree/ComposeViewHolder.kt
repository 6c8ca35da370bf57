/*
 * Base holder for ComposeGroupAdapter child rows. It wraps a ComposeView and binds C items, and
 * its clicks do nothing by default.
 */
package app.tree

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder

abstract class ComposeViewHolder<C>(private val containerView: ComposeView) : RecyclerView.ViewHolder(containerView), ItemBinder<C>, View.OnClickListener {

    internal var adapter: ComposeGroupAdapter<*, *, *, *>? = null

    override fun onClick(v: View?) {}
}
