/*
 * Shows video files in a RecyclerView and narrows them with a text filter on each file's type.
 * submitItems stores the full list in items and either shows it directly or reruns the filter,
 * whose worker step builds the matches and whose publish step swaps filteredItems and redraws the
 * list. Rows bind from filteredItems, while selection lives in each item's isSelected flag, so it
 * survives filtering; selectionMode shows the checkboxes and makes a row click also flip the
 * selection.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemClickListener
import app.notification3.getTypeTitle
import app.ui.binding.VideoFileItemBinding
import com.jalberix.wialon.domain.entities.NotificationType
import app.model.VideoFilesItem
import com.jalberix.wialon_local_1504.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FilesAdapter(
    private val recyclerView: RecyclerView,
    private val onItemClickListener: ItemClickListener<VideoFilesItem>,
    private val onSelectionCountChanged: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<FilesAdapter.FileViewHolder>(), Filterable {

    /**
     * Full list last given to submitItems; the filter always searches this one.
     */
    var items: List<VideoFilesItem> = emptyList()
        private set
    /**
     * Rows currently shown: the same item objects as in items, either all of them or the filter's
     * matches.
     */
    var filteredItems: List<VideoFilesItem> = emptyList()

    private var filterText: CharSequence? = null
    /**
     * Set when a query differs from the last one, so publishResults scrolls to the top for a new
     * query but not when submitItems reruns the same one.
     */
    private var filterChanged = false
    var selectionMode = false

    private val textFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // performFiltering runs on the Filter's worker thread; it remembers the query so
            // submitItems can rerun it.
            if (filterText != constraint) {
                filterChanged = true
            }
            filterText = constraint
            val filterResults = FilterResults()

            if (!constraint.isNullOrEmpty()) {
                val newHistoryItems: MutableList<VideoFilesItem> = mutableListOf()
                for (it in items) {
                    // Case-insensitive substring match on the type only: the query Alarm matches
                    // the type door_alarm.
                    if (it.type.lowercase().contains(
                            constraint.toString().lowercase()
                        )
                    ) {
                        newHistoryItems.add(it)
                    }
                }
                filterResults.values = newHistoryItems
                filterResults.count = newHistoryItems.size
            } else {
                // An empty or null query shows every item.
                filterResults.values = items
                filterResults.count = items.size
            }

            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // publishResults runs on the UI thread, where filteredItems is swapped and the whole
            // list redrawn.
            filteredItems = results.values as List<VideoFilesItem>
            notifyDataSetChanged()

            if (filterChanged) {
                filterChanged = false
                recyclerView.scrollToPosition(0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val binding = VideoFileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FileViewHolder(binding, onItemClickListener)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(filteredItems[position])
    }

    override fun getItemCount(): Int = filteredItems.size

    override fun getFilter(): Filter = textFilter

    fun submitItems(items: List<VideoFilesItem>) {
        this.items = items
        val charSequence = filterText
        // Without a query the new list shows at once; with one it goes through the filter and
        // appears when its results are published.
        if (charSequence.isNullOrEmpty()) {
            filteredItems = items
            notifyDataSetChanged()
        } else {
            filter.filter(charSequence)
        }
    }

    inner class FileViewHolder(
        private val binding: VideoFileItemBinding,
        private val onItemClickListener: ItemClickListener<VideoFilesItem>
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: VideoFilesItem) {
            binding.checkBox.apply {
                // The old listener is removed before isChecked is set, so binding a recycled row
                // doesn't fire the previous item's listener and change that item's selection.
                setOnCheckedChangeListener(null)
                isChecked = item.isSelected
                isVisible = selectionMode
                setOnCheckedChangeListener { _, isChecked ->
                    onItemCheckedChanged(item, isChecked)
                }
            }
            binding.root.setOnClickListener { view ->
                onItemClicked(item, view)
            }

            // A file without a name shows the saved_manually text.
            binding.nameText.text = item.name ?: binding.root.context.getString(R.string.saved_manually)
            val dateFormat: DateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
            // The item's time zone, when set, replaces the device's.
            item.timeZone?.let {
                dateFormat.timeZone = it
            }
            // eventTime is in seconds; multiplying by 1000 gives the milliseconds Date expects.
            val timeString = dateFormat.format(Date(item.eventTime * 1000))

            binding.dateText.text = timeString

            val type = NotificationType.values().firstOrNull { it.type == item.type }
            val typeTitle = type?.let { getTypeTitle(binding.root.context, it) }.orEmpty()
            // The title comes from the NotificationType with the same type string; no match leaves
            // it empty and the label hidden, as does a blank, unknown or none type.
            binding.typeText.isVisible = typeTitle.isNotEmpty() && !item.type.isBlank()
                    && item.type != "unknown" && item.type != "none"
            binding.typeText.text = typeTitle
        }

        private fun onItemCheckedChanged(item: VideoFilesItem, checked: Boolean) {
            item.isSelected = checked
            // Counts over items, not filteredItems, so selected files hidden by the filter are
            // still counted.
            val selectedCount = items.count { it.isSelected }
            onSelectionCountChanged?.invoke(selectedCount)
        }

        private fun onItemClicked(item: VideoFilesItem, view: View) {
            onItemClickListener.onItemClick(item, view, 0)
            if (selectionMode) {
                item.isSelected = !item.isSelected
                // When this changes the box, the listener set in bind fires, writes the same value
                // back and reports the new selection count.
                binding.checkBox.isChecked = item.isSelected
            }
        }
    }
}
