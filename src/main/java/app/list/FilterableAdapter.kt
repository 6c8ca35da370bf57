/*
 * A RecyclerView adapter keeps a full item list and shows only a filtered list, matched on names
 * without regard to case. replaceItems swaps the full list. With no filter text it shows the new
 * list directly; otherwise it runs the stored text through the Filter again. performFiltering
 * records that text. publishResults then replaces the shown list, notifies the adapter and reports
 * the new count to the subclass. allItems is locked while it is refilled or scanned, because
 * Android runs performFiltering on a worker thread.
 */
package app.list

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.usecase.Named
import java.util.Locale

abstract class FilterableAdapter<VH, T : Named> : RecyclerView.Adapter<VH>(), Filterable
    where VH : RecyclerView.ViewHolder, VH : ItemBinder<in T> {
    private val allItems = ArrayList<T>()
    var filteredItems: List<T> = emptyList()
    private val filter: Filter

    private var filterText: CharSequence? = null

    // This is the live allItems list typed as read-only, not a copy, so it changes on every
    // replaceItems.
    val items: List<T> get() = allItems

    init {
        filter = object : Filter() {
            override fun performFiltering(filterText: CharSequence?): FilterResults {
                this@FilterableAdapter.filterText = filterText
                val results = FilterResults()
                if (filterText == null || filterText.length == 0) {
                    // With no text the full list object itself is published, so filteredItems then
                    // shares allItems' storage.
                    results.values = items
                    results.count = items.size
                } else {
                    val filterResults = synchronized(allItems) {
                        // Each name and the query are lower-cased in the default locale and
                        // compared as substrings, so "Car" matches "my car".
                        items.filter { it ->
                            it.name.lowercase(Locale.getDefault())
                                .contains(filterText.toString().lowercase(Locale.getDefault()))
                        }
                    }
                    results.values = filterResults
                    results.count = filterResults.size
                }
                return results
            }

            override fun publishResults(charSequence: CharSequence, results: FilterResults) {
                filteredItems = results.values as List<T>
                notifyDataSetChanged()
                notifyFilteredCount(filteredItems.size)
            }
        }
    }

    open fun replaceItems(newItems: List<T>) {
        synchronized(allItems) {
            allItems.clear()
            allItems.addAll(newItems)
        }
        // With no stored filter text the new list is shown as is; otherwise the text is filtered
        // again so the shown rows follow the new items.
        if (filterText == null || filterText!!.isEmpty()) {
            filteredItems = newItems
            notifyDataSetChanged()
        } else filter.filter(filterText)
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun getFilter(): Filter {
        return filter
    }

    // The subclass hook gets the shown count after each published filter result; the return value
    // is not used here.
    abstract fun notifyFilteredCount(count: Int): Any

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(filteredItems[position], position)
    }
}
