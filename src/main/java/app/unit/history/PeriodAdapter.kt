/*
 * Extends the date strip so items with an offset of 0, 1 or 2 show a fixed period label of today,
 * week or month, while other offsets still use the base DateViewHolder. Because the view type is
 * the offset itself, each distinct offset gets its own pool of views. Selection, locking,
 * centering and the day range all come from CalendarAdapter, and PeriodViewHolder repeats the base
 * tap sequence.
 */
package app.unit.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder
import app.list.loadFont
import app.ui.binding.ItemHistoryDateBinding
import com.jalberix.wialon_local_1504.R

internal class PeriodAdapter(
    recyclerView: RecyclerView,
    onClickListener: OnDateClickListener
) : CalendarAdapter(recyclerView, onClickListener) {

    override fun getItemViewType(position: Int): Int = dates[position].offsetFromNow

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0, 1, 2 -> {
            val binding = ItemHistoryDateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            PeriodViewHolder(binding)
        }

        else -> {
            val binding = ItemHistoryDateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            DateViewHolder(binding)
        }
    }

    inner class PeriodViewHolder(itemBinding: ItemHistoryDateBinding) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<CalendarDate>, View.OnClickListener {
        private val binding = itemBinding
        private lateinit var calendarDate: CalendarDate

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(obj: CalendarDate, position: Int) {
            calendarDate = obj

            binding.itemButton.text = when (obj.offsetFromNow) {
                0 -> binding.itemButton.context.getString(R.string.today)
                1 -> binding.itemButton.context.getString(R.string.week)
                2 -> binding.itemButton.context.getString(R.string.month)
                else -> binding.itemButton.context.getString(R.string.today)
            }

            // Only the text color marks selection here, white for the selected position and the
            // default text color otherwise; the base onBindViewHolder also sets the row's selected
            // state.
            binding.itemButton.setTextColor(itemView.context.loadFont(if (position == selectedIndex) R.color.white else R.color.text_default))
        }

        override fun onClick(view: View?) {
            if (locked)
                return

            if (adapterPosition == RecyclerView.NO_POSITION)
                return

            // Same order as the base holder: rebind the old row, move the selection, rebind the
            // new row, center it, then report the item.
            notifyItemChanged(selectedIndex)
            selectedIndex = adapterPosition
            notifyItemChanged(selectedIndex)
            scrollToCenter(adapterPosition)
            onClickListener.onDateSelected(calendarDate)
        }
    }
}
