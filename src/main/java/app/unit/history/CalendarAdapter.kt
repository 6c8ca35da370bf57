/*
 * Shows a horizontal strip of CalendarDate items, each as a styled weekday, day and month label,
 * and tracks one selected position. A tap on a row does nothing while locked is true. Otherwise it
 * restyles the old and new selected rows, scrolls the tapped row toward the center through
 * scrollToCenter, then reports the date to the OnDateClickListener. The selected index is shared
 * by binding, clicks and getSelectedDateRange, which turns the selected date into the start and
 * end of that whole day in the date's own time zone. Subclasses read dates and selectedIndex and
 * can reuse DateViewHolder and scrollToCenter.
 */
package app.unit.history

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.DateFormatter
import app.list.ItemBinder
import app.ui.binding.ItemHistoryDateBinding
import app.util3.ServerTime2
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.jalberix.wialon_local_1504.R
import java.util.Calendar

open class CalendarAdapter(
        private val recyclerView: RecyclerView,
        val onClickListener: OnDateClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only through updateDates; subclasses can read it but not assign it.
     */
    protected var dates: List<CalendarDate> = emptyList()
        private set

    /**
     * Position of the highlighted row, starting at the first item; binding reads it, so it must be
     * changed before the affected rows are notified.
     */
    protected var selectedIndex = 0

    var locked = false // prevents holding onClick

    /**
     * Swaps the list without notifying the adapter; rows redraw on the next notify call, such as
     * the notifyDataSetChanged at the end of scrollToCenter.
     */
    fun updateDates(dates: List<CalendarDate>) {
        this.dates = dates
    }

    override fun getItemCount(): Int = dates.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemBinder<*>) {
            (holder as ItemBinder<CalendarDate>).bind(dates[position], position)
            // Applied after bind so a recycled view that was selected at another position loses
            // its selected state.
            holder.itemView.isSelected = selectedIndex == position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemHistoryDateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DateViewHolder(binding)
    }

    protected fun scrollToCenter(selected: Int) {
        if (selected < 0 || selected >= dates.size) {
            return
        }

        // The offset puts the item's left edge where a centered item would start, e.g. width 1080,
        // element width 120 and margin 8 give 540 - 60 - 8 = 472 pixels.
        val margin = recyclerView.context.resources.getDimension(R.dimen.calendar_element_margin).toInt()
        val offset = recyclerView.width / 2 -
                recyclerView.context.resources.getDimension(R.dimen.calendar_element_width).toInt() / 2 - margin
        // The RecyclerView must use an ItemLayoutManager, otherwise this cast throws
        // ClassCastException.
        val manager = recyclerView.layoutManager as ItemLayoutManager

        manager.setScrollOffset(offset)
        manager.smoothScrollToPosition(recyclerView, RecyclerView.State(), selected)
        // Rebinds every row so all labels pick up fonts matching the current selectedIndex.
        notifyDataSetChanged()
    }

    inner class DateViewHolder(itemBinding: ItemHistoryDateBinding) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<CalendarDate>, View.OnClickListener {

        private val binding = itemBinding
        private lateinit var calendarDate: CalendarDate

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Keeps the item for onClick; the label fonts switch to the OnPrimary styles when this
         * position is the selected one.
         */
        override fun bind(obj: CalendarDate, position: Int) {
            binding.itemButton.text = buildDateLabel(
                rootView.context,
                obj.date,
                position == selectedIndex
            )
            calendarDate = obj
        }

        val rootView: View
            get() = binding.root

        /**
         * Builds three spans: the weekday followed by a line break, then the day number, then a
         * space and the month name, each with its own text appearance.
         */
        private fun buildDateLabel(
            context: Context,
            date: ServerTime2,
            isSelected: Boolean
        ): Spanned {
            val monthDay = DateFormatter.formatDay(date.millis, date.timeZone)
            val monthName = DateFormatter.formatMonth(date.millis, date.timeZone)
            val dayOfWeek = DateFormatter.formatWeekday(date.millis, date.timeZone)

            val builder = SpannableStringBuilder()

            val caption1Font =
                if (isSelected) R.style.Caption1OnPrimary
                else R.style.Caption1Secondary
            val subheading2Font =
                if (isSelected) R.style.Subheading2OnPrimary
                else R.style.Subheading2Default
            val caption2Font =
                if (isSelected) R.style.Caption2OnPrimary
                else R.style.Caption2Default

            val spanMonth = SpannableString(
                "$dayOfWeek\n"
            ).apply {
                setSpan(
                    TextAppearanceSpan(context, caption1Font),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            builder.append(spanMonth)

            val spanMonthNumber = SpannableString(
                monthDay
            ).apply {
                setSpan(
                    TextAppearanceSpan(context, subheading2Font),
                    0,
                    length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            builder.append(spanMonthNumber)

            val spanMonthName = SpannableString(
                " $monthName"
            ).apply {
                setSpan(
                    TextAppearanceSpan(context, caption2Font),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            builder.append(spanMonthName)
            return builder
        }

        override fun onClick(v: View) {
            if (locked)
                return

            // The holder has no position while it is being removed or before layout, so the tap is
            // dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }

            // Notifying the old position before and the new one after the change lets both rows
            // rebind with the right fonts.
            notifyItemChanged(selectedIndex)
            selectedIndex = adapterPosition
            notifyItemChanged(selectedIndex)
            scrollToCenter(adapterPosition)
            onClickListener.onDateSelected(calendarDate)
        }
    }

    fun selectAndCenter(index: Int) {
        selectedIndex = -index
        scrollToCenter(selectedIndex)
    }

    /**
     * Returns the selected day as an inclusive millisecond range and throws
     * IndexOutOfBoundsException when selectedIndex is outside dates, for example on an empty list.
     */
    fun getSelectedDateRange(): Pair<Long, Long> {
        val selected = dates[selectedIndex]
        val serverTime = selected.date

        return Calendar.getInstance(serverTime.timeZone).run {
            timeInMillis = serverTime.millis

            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            val startTime = timeInMillis

            add(Calendar.DAY_OF_MONTH, 1)
            // Adding one calendar day and subtracting 1 ms ends the range at 23:59:59.999 of the
            // same day; because the day is added as a calendar field, a day with a clock change
            // still ends just before the next midnight.
            val endTime = timeInMillis - 1

            startTime to endTime
        }
    }
}
