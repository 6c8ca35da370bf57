/*
 * Shows a searchable list of one kind of item, either units, groups, geofences or geofence groups,
 * and lets the user pick one for a report template. The constructors store the selection, the
 * template and the item type name in the arguments Bundle, and the presenter is asked to load
 * items once a view state exists. The presenter answers through showItems or close. The inner
 * adapter renders and filters the rows. A row tap reports the item to the target controller and
 * then pops this controller.
 */
package app.report.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import app.geofence.IconResolver
import app.list.FilterableAdapter
import app.list.ItemBinder
import app.list.getDimensionPx
import app.list.hide
import app.list.setInvisible
import app.list.setViewsVisible
import app.list.show
import app.navigation.ViewStateFragment
import app.ui.binding.ItemReportObjectBinding
import app.ui.binding.ReportsItemsBinding
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R

/**
 * Displays a list of units, unit groups, geofences or geofence groups to pick one item from.
 */
class ItemPickerFragment<T> : ViewStateFragment<ItemSelectView, ItemSelectPresenter, NoOpViewState>,
    ItemSelectView where T : Controller, T : ItemPickerFragment.ItemSelectionListener {

    /**
     * Kept as an enum constant name so it fits in the Bundle, and read back with
     * ItemType2.valueOf; a template with no item type falls back to "UNITS".
     */
    private var itemType: String = "UNITS"

    private lateinit var binding: ReportsItemsBinding
    /**
     * One adapter instance lives as long as the fragment and is attached again to each new
     * RecyclerView in onCreateView.
     */
    private val adapter = ItemAdapter()

    private var selectedItem: ItemModel? = null
    private var selectedTemplate: TemplateModel? = null


    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Sends the presenter a string keyed by item type, together with the last loaded item
            // count; that count stays 0 until showItems has run.
            presenter.selectItem(
                when (ItemType2.valueOf(itemType)) {
                    ItemType2.UNITS -> "units"
                    ItemType2.GROUPS -> "zennobex"
                    ItemType2.GEOFENCES -> "geofences"
                    ItemType2.GEOFENCES_GROUPS -> "geofencegroups"
                    else -> ""
                },
                itemCount
            )
        }
    }

    /**
     * Written only by showItems, holding the size of the last unfiltered list.
     */
    private var itemCount: Int = 0

    /**
     * Writes the same three values into args that the Bundle constructor reads back, so a
     * controller rebuilt from its arguments gets identical state.
     */
    constructor(selectedItem: ItemModel?, template: TemplateModel?, listener: T) : super() {
        this.selectedItem = selectedItem
        this.selectedTemplate = template
        this.itemType = template?.itemType?.name ?: "UNITS"
        args.putParcelable("selectedItemModel", selectedItem)
        args.putParcelable("selectedTemplate", template)
        args.putString("itemType", itemType)
        setTargetController(listener)
    }

    constructor(args: Bundle) : super(args) {
        this.selectedItem = args.getParcelable("selectedItemModel")
        this.selectedTemplate = args.getParcelable("selectedTemplate")
        this.itemType = args.getString("itemType", "UNITS")
    }

    interface ItemSelectionListener {
        fun onItemSelected(item: ItemModel, selected: Boolean = false)
    }

    /**
     * Restored and new view states both show the spinner and ask the presenter to load again,
     * because NoOpViewState keeps no items.
     */
    override fun onViewStateInstanceRestored(loading: Boolean) {
        showLoading(true)
        presenter.bindTemplate(selectedTemplate, selectedItem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = ReportsItemsBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
        // The title follows the item type; valueOf throws for a stored name that is not an
        // ItemType2 constant.
        binding.toolbar.title = when (ItemType2.valueOf(itemType)) {
            ItemType2.UNITS -> resources?.getString(R.string.reports_object)
            ItemType2.GROUPS -> resources?.getString(R.string.group)
            ItemType2.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType2.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = this@ItemPickerFragment.adapter
            // Any change in scroll state, such as the start of a drag, hides the soft keyboard so
            // it does not cover the list.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardIfShown()
                }
            })
        }
        binding.searchView.setOnSearchFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(
                view,
                hasFocus
            )
        }
        binding.searchView.setOnSearchQueryListener(object : SearchView.SearchQueryListener {
            override fun onQueryChanged(query: String) {
                // The query goes to the adapter's own filter, not to the presenter; the result
                // count comes back through notifyFilteredCount.
                adapter.filter.filter(query)
            }
        })
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, this::applyWindowInsets)
        return binding.root
    }


    /**
     * Turns system bar insets into root margins, so a 24 px status bar and a 48 px navigation bar
     * give topMargin 24 and bottomMargin 48. Returning CONSUMED keeps child views from applying
     * the same insets again.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        }
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Presenter callbacks can arrive while no view exists, and binding is only usable after
     * onCreateView, so the method returns early in that case.
     */
    fun showLoading(show: Boolean) {
        if (view == null) {
            return
        }
        setViewsVisible(show, binding.progressBar)
        setViewsVisible(!show, binding.recyclerView)
    }

    /**
     * Shows the empty message and ends loading, leaving any rows already in the adapter in place.
     */
    override fun close() {
        if (view == null) {
            return
        }
        binding.noObjectsTextView.show()
        showLoading(false)
    }

    override fun createPresenter(): ItemSelectPresenter = mainActivityHolder.itemSelectPresenter()

    override fun createViewState(): NoOpViewState = NoOpViewState()

    override fun onNewViewStateInstance() {
        showLoading(true)
        presenter.bindTemplate(selectedTemplate, selectedItem)
    }

    override fun showItems(items: List<ItemModel>) {
        if (view == null) {
            return
        }
        // The count is taken before filtering, so it is the full list size that
        // onSearchFocusChanged later passes on.
        itemCount = items.size
        if (items.isNotEmpty()) {
            adapter.replaceItems(items)
        } else {
            binding.noObjectsTextView.show()
        }
        showLoading(false)
    }

    inner class ItemAdapter : FilterableAdapter<ItemAdapter.ItemViewHolder, ItemModel>() {

        /**
         * Runs after each filter pass, so the empty message tracks the filtered rows, not the full
         * list.
         */
        override fun notifyFilteredCount(count: Int) {
            updateEmptyState(count)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemBinding = ItemReportObjectBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemViewHolder(itemBinding)
        }

        inner class ItemViewHolder(
            private val itemBinding: ItemReportObjectBinding
        ) : RecyclerView.ViewHolder(itemBinding.root), ItemBinder<ItemModel> {
            /**
             * Set in bind, which runs before the row can be clicked.
             */
            lateinit var item: ItemModel

            init {
                itemBinding.root.setOnClickListener(this::onItemClick)
            }

            /**
             * The click listener is set once per holder in init, so it always acts on whatever
             * item was bound last.
             */
            private fun onItemClick(view: View) {
                // The listener is notified with selected = true before this fragment is popped. If
                // targetController does not implement the listener, the picker still closes.
                hideKeyboardIfShown()
                itemBinding.checkImageView.show()
                (targetController as? ItemSelectionListener)?.onItemSelected(item, true)
                router.popController(this@ItemPickerFragment)
            }

            override fun bind(item: ItemModel, position: Int) {
                this.item = item
                // A row counts as the current selection only when both id and resourceId equal
                // those of the item passed in at construction.
                if (this@ItemPickerFragment.selectedItem?.id == item.id
                    && this@ItemPickerFragment.selectedItem?.resourceId == item.resourceId
                ) {
                    itemBinding.checkImageView.show()
                } else {
                    itemBinding.checkImageView.setInvisible()
                }

                // A geofence with no icon URL gets a local drawable chosen by its type, with a
                // null type treated as 0. Every other row loads its URL with the default car
                // drawable as fallback.
                if (item.itemType == ItemType2.GEOFENCES && item.iconUrl == null) {
                    itemBinding.unitIconImageView.setImageDrawable(
                        itemBinding.root.context.getDrawable(
                            IconResolver.getIconRes(item.type ?: 0)
                        )
                    )
                } else {
                    itemBinding.unitIconImageView.loadIcon(
                        item.iconUrl,
                        R.drawable.ic_car_default,
                        getDimensionPx(
                            itemBinding.root.context,
                            R.dimen.default_list_item_image_size
                        )
                    )
                }
                // Geofence groups never show an icon, even though one was loaded just above.
                setViewsVisible(item.itemType != ItemType2.GEOFENCES_GROUPS, itemBinding.unitIconImageView)
                // Group and geofence group names are wrapped in brackets, so "Trucks" becomes "[
                // Trucks ]".
                if (item.itemType == ItemType2.GROUPS || item.itemType == ItemType2.GEOFENCES_GROUPS) {
                    itemBinding.unitNameTextView.setText("[ ${item.name} ]")
                } else {
                    itemBinding.unitNameTextView.setText(item.name)
                }
            }
        }

        fun updateEmptyState(itemCount: Int) {
            // A count of 0 shows the empty message, and any other count hides it.
            if (itemCount == 0) {
                binding.noObjectsTextView.show()
            } else {
                binding.noObjectsTextView.hide()
            }
        }

    }

}
