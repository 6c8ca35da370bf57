/*
 * Shows navigation menu items as a horizontal strip of equally wide cells in a RecyclerView.
 * setDates must run first, because it computes the item width that onBindViewHolder applies to
 * every cell. selectDate and clicks update the selected id and position, then scroll or rebind. A
 * separate set of ids controls which items show a badge. Clicks within 300 ms of the last accepted
 * selection are ignored, and results go out through OnDateClickListener.
 */
package app.main

import android.content.res.Resources
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder
import app.list.dpToPx
import app.list.setViewsVisible
import app.model.NavMenuItem
import app.ui.binding.ItemDateBinding
import com.jalberix.wialon.presentation.root.NavigationMenuLayoutManager

class DateStripAdapter(
    private val recyclerView: RecyclerView,
    val onClickListener: OnDateClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dates: List<NavMenuItem> = listOf()
    /**
     * Width in pixels given to each cell; stays 0 until setDates runs.
     */
    private var itemWidth = 0
    private var selectedPosition = 0
    /**
     * Drives each item view's selected state; -1 means none selected.
     */
    private var selectedId = -1
    /**
     * Only set when a click changes the selection, so the debounce measures from the last
     * selecting click.
     */
    private var lastClickTime: Long = 0
    /**
     * Ids whose items show the badge, independent of the single selected id; a set, so adding an
     * id twice has no extra effect.
     */
    private val selectedIds = mutableSetOf<Int>()

    companion object {
        // Cell width in dp used only to test whether all items fit on screen.
        private const val ITEM_WIDTH = 80f
        // Fractional number of items shown when the strip overflows, leaving part of the next cell
        // visible as a scroll hint.
        private const val COMPLETE_ITEM_SIZE = 4.7
        private const val MAX_VISIBLE_DATES = 5
    }

    inner class DateViewHolder(private val itemBinding: ItemDateBinding) :
        RecyclerView.ViewHolder(itemBinding.root), ItemBinder<NavMenuItem>, View.OnClickListener {

        private lateinit var menuItem: NavMenuItem

        val containerView: View
            get() = itemBinding.root

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(obj: NavMenuItem, position: Int) {
            val context = containerView.context
            itemBinding.title.text = obj.getLabel(context)
            itemBinding.icon.setImageDrawable(obj.getIcon(context))
            val isSelected = selectedIds.contains(obj.id)
            setViewsVisible(isSelected, itemBinding.badgeImageView)
            menuItem = obj
        }

        override fun onClick(v: View) {
            // Do not receive clicks on multiple items simultaneously
            val doubleClickDelay = 300
            if (SystemClock.elapsedRealtime() - lastClickTime < doubleClickDelay) return

            when {
                // in this mode the item only reports the click and does not take the selection
                menuItem.id == 7 && NavMenuItem.isExternalLink() -> {
                    onClickListener.onItemClick(selectedPosition, menuItem)
                }

                // NO_POSITION occurs while the holder is being removed or rebound; such clicks are
                // dropped.
                bindingAdapterPosition != RecyclerView.NO_POSITION -> {
                    // Rebinding the old position first clears its selected state, since
                    // onBindViewHolder sets isSelected from selectedId.
                    notifyItemChanged(selectedPosition) // remove old selection
                    selectedId = menuItem.id
                    selectedPosition = bindingAdapterPosition // set new selection position
                    notifyItemChanged(selectedPosition) // show new selection
                    onClickListener.onItemClick(selectedPosition, menuItem)
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    /**
     * this.dates is assigned before itemCount is read, so the overflow test sees the new size. For
     * example, with width 1080 px, 8 items and 80 dp = 240 px, the strip overflows (1920 > 1080
     * and 8 > 5). Each cell is then 1080 / 4.7 ≈ 229 px, with no padding. With 4 items each cell
     * would be 1080 / 4 = 270 px.
     */
    fun setDates(dates: List<NavMenuItem>) {
        this.dates = dates
        val recyclerWidth = Resources.getSystem().displayMetrics.widthPixels
        val iconWidth = dpToPx(ITEM_WIDTH)
        val datesWidth = dates.size * iconWidth
        val visibleItems =
            if (itemCount > MAX_VISIBLE_DATES && datesWidth > recyclerWidth) {
                COMPLETE_ITEM_SIZE
            } else {
                this.dates.size.toDouble()
            }
        itemWidth = ((recyclerWidth - recyclerView.paddingStart - recyclerView.paddingEnd) / visibleItems).toInt()
        // The fading edge is half a cell wide, so the partial cell at the edge fades out.
        recyclerView.setFadingEdgeLength(itemWidth / 2)
        notifyDataSetChanged()
    }

    fun selectDate(id: Int) {
        // Stays 0 when the id is absent, so an unknown id selects the first item. With duplicate
        // ids the last match wins.
        var datePosition = 0
        dates.forEachIndexed { index, item ->
            if (item.id == id) datePosition = index
        }
        selectedId = id
        selectedPosition = datePosition

        val recyclerLayoutManager = recyclerView.layoutManager as? NavigationMenuLayoutManager
        val firstVisibleItem = recyclerLayoutManager?.findFirstVisibleItemPosition() ?: -1
        // Fallbacks used without a NavigationMenuLayoutManager; in that case every scroll call
        // below is skipped anyway.
        val lastVisibleItem = recyclerLayoutManager?.findLastVisibleItemPosition() ?: 255
        val firstCompleteVisibleItem = recyclerLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
        val lastCompleteVisibleItem = recyclerLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 255
        // Offset for the sliver of extra width; with itemWidth 229 it is 229 * (5 - 4.7) / 2 ≈ 34
        // px.
        val recyclerCenter = (itemWidth * (MAX_VISIBLE_DATES - COMPLETE_ITEM_SIZE) / 2).toInt()

        when {
            // The target is cut off at the left edge, so the strip scrolls to its left neighbour,
            // keeping one cell of context.
            datePosition > 1 && datePosition == firstVisibleItem && datePosition != firstCompleteVisibleItem -> {
                recyclerLayoutManager?.smoothScrollToPositionWithOffset(
                    recyclerView = recyclerView,
                    position = datePosition - 1,
                    offset = -recyclerCenter
                )
            }
            // Position 1 scrolls to 0 so the first item is fully shown rather than half hidden.
            datePosition == 1 -> {
                recyclerLayoutManager?.smoothScrollToPosition(
                    recyclerView,
                    RecyclerView.State(),
                    0
                )
            }
            // Mirror of the left-edge case: a target cut off on the right scrolls to its right
            // neighbour.
            datePosition < itemCount - 2 && datePosition == lastVisibleItem && datePosition != lastCompleteVisibleItem -> {
                recyclerLayoutManager?.smoothScrollToPositionWithOffset(
                    recyclerView = recyclerView,
                    position = datePosition + 1,
                    offset = recyclerCenter
                )
            }
            // The second-to-last item scrolls to the last item so the strip's end is reached.
            datePosition == itemCount - 2 -> {
                recyclerLayoutManager?.smoothScrollToPosition(
                    recyclerView,
                    RecyclerView.State(),
                    itemCount - 1
                )
            }
            else -> {
                // Position 0, the last item, or a fully visible target just jumps there without
                // animation.
                recyclerLayoutManager?.scrollToPosition(datePosition)
            }
        }
        // Rebinds every cell so the old and new selected states refresh together.
        notifyDataSetChanged()
    }

    fun addSelectedId(id: Int) {
        selectedIds.add(id)
        notifyDataSetChanged()
    }

    fun removeSelectedId(id: Int) {
        selectedIds.remove(id)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dates.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemBinder<*>) {
            @Suppress("UNCHECKED_CAST")
            (holder as ItemBinder<NavMenuItem>).bind(dates[position], position)
            // Selection state and width are applied after bind on every rebind, because recycled
            // views keep the previous item's values.
            holder.itemView.isSelected = selectedId == dates[position].id
            holder.itemView.layoutParams.width = itemWidth
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemDateBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return DateViewHolder(binding)
    }
}
