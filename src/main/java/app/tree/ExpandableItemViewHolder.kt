package app.tree

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder

/**
 * ViewHoder для отображения группы внутри [ComposeGroupAdapter]
 * @property containerView контейнер в который будут добавляться дочерние view
 */
open class ExpandableItemViewHolder<P : TreeParent<C>, C>(open val containerView: View) : RecyclerView.ViewHolder(containerView), ItemBinder<P>,
    View.OnClickListener {

    /**
     * Set by ComposeGroupAdapter when it creates this holder.
     */
    internal var adapter: ComposeGroupAdapter<*, *, *, *>? = null
    private var listener: GroupExpandListener? = null

    override fun bind(parent: P, position: Int) {}

    /**
     * Флаг об раскрытости/скрытости группы
     */
    var expanded: Boolean = true

    /**
     * Добавление обработчика для установки слушателя на нажатие
     */
    fun bindClick() = itemView.setOnClickListener(this)

    /**
     *  Функция, позволяющая определить возможность нажатия на группу. Если нажатие делается отключается тогда во ViewHolder'e
     *  не устанавливается слушатель. Возвращает всегда true
     */
    fun canToggle(): Boolean = true

    /**
     * Слушатель для нажатия на группу. Если группа раскрыта, то вызывается метод [collapseView],
     * если скрыта [expandView]
     */
    override fun onClick(v: View?) {
        // The adapter copies the node state into expanded on every bind, so a click acts on the
        // state the row was last drawn with.
        if (expanded) collapseView()
        else expandView()
    }

    fun setExpandListener(listener: GroupExpandListener?) {
        this.listener = listener
    }

    /**
     * Скрыть (свернуть) контейнер.
     */
    protected fun collapseView(animate: Boolean = true) {
        expanded = false
        // bindingAdapterPosition is NO_POSITION while the row is being removed or updates are
        // pending; the adapter's listener ignores that value.
        listener?.onGroupCollapsed(bindingAdapterPosition)
        onExpansionToggled(false, animate)
    }

    /**
     * Раскрыть (развернуть) контейнер.
     */
    protected fun expandView(animate: Boolean = true) {
        expanded = true
        listener?.onGroupExpanded(bindingAdapterPosition)
        onExpansionToggled(true, animate)
    }

    /**
     * Функция, вызываемая при сворачивании и разворачивании группы
     */
    internal
    /**
     * Called last, after the listener; the base version does nothing.
     */
    open fun onExpansionToggled(expanded: Boolean, animate: Boolean = false) {
    }
}
