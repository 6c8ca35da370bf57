/*
 * Shows units in a RecyclerView, with an optional promo card as the first row and a
 * case-insensitive name filter. setUnits keeps the full list in allUnits and builds visibleUnits
 * from it in one of two ways: applyUnits diffs it against the shown rows, or unitFilter rebuilds
 * it on publish when a query is active. Both paths put a placeholder UnitModel.createDefault() at
 * index 0 while hasPromo is set. The adapter's dependencies are injected in init through a lazily
 * built ViewInjector, while unitListPresenter must be assigned before any unit menu is opened.
 */
package app.units2

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.access.UnitAccessFlag
import app.di2.ViewInjector
import app.dialogs.showUnitInfoMenu
import app.list.ItemClickListener
import app.list.Swipeable
import app.model.UnitModel
import app.model.getDistanceFromLabel
import app.ui.binding.PromoCustomizableUnitCardBinding
import app.ui.share.ItemActionListener
import app.ui.share.LinkViewHolder
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import app.usecase2.InitializeUnit
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import theme.WialonTheme
import ui.unitcard.UnitCard
import java.util.Locale
import javax.inject.Inject

/**
 * Adapter to display the list of units, optionally headed by a promo card, with filtering by name.
 */
class UnitsListAdapter(
    private val view: RecyclerView,
    private val onItemClickListener: ItemClickListener<UnitModel>,
    private val promoUnitCardListener: ItemActionListener,
    private val controller: UnitsFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable, Swipeable {
    /**
     * The full, unfiltered list last passed to setUnits, and the source the filter searches.
     */
    private var allUnits: List<UnitModel> = listOf()
    /**
     * The rows actually shown, including the promo placeholder at index 0 when hasPromo is set, so
     * positions index this list and not allUnits.
     */
    private var visibleUnits: List<UnitModel> = listOf()
    /**
     * Only publishResults assigns this, so it holds the last query whose results were shown.
     */
    var query: CharSequence? = null
        private set
    private var needsScrollToTop = false
    private var hasPromo = false
    @Inject lateinit var component: PostAnalyticsEvent
    @Inject lateinit var unitInitialization: InitializeUnit
    @Inject lateinit var unitCardViewModel: UnitCardViewModel
    lateinit var unitListPresenter: UnitListPresenter2
    private val componentLazy = lazy { createComponent(this@UnitsListAdapter) }

    private fun createComponent(adapter: UnitsListAdapter): ViewInjector {
        return App.fromContext(adapter.view.context).getAppComponent().viewInjectorBuilder()
            .build()
    }

    fun viewInjector(): ViewInjector {
        return componentLazy.value
    }

    init {
        viewInjector().inject(this)
    }

    /**
     * Only stores the flag: the promo row appears or disappears on the next setUnits or filter
     * run.
     */
    fun setHasPromo(hasPromo: Boolean) {
        this.hasPromo = hasPromo
    }

    fun clear() {
        allUnits = listOf()
        visibleUnits = listOf()
        notifyDataSetChanged()
    }

    /**
     * With an active query the list goes through the filter, and its publishResults does a full
     * notifyDataSetChanged instead of a diff.
     */
    fun setUnits(units: List<UnitModel>) {
        allUnits = units
        if (query.isNullOrEmpty()) {
            applyUnits(units)
        } else {
            unitFilter.filter(query)
        }
    }

    private fun applyUnits(units: List<UnitModel>) {
        val newUnits = if (hasPromo) {
            val promoItems = mutableListOf(UnitModel.createDefault())
            promoItems.addAll(units)
            promoItems
        } else {
            units
        }
        // A diff needs an old list to compare against; an empty list gets a plain full refresh.
        if (visibleUnits.isNotEmpty()) {
            val unitDiffCallback = UnitDiffCallback(
                view.context,
                visibleUnits,
                newUnits
            )
            val diffResult = DiffUtil.calculateDiff(unitDiffCallback)
            // visibleUnits is swapped before dispatching so that getItemCount and onBindViewHolder
            // already see the new rows when RecyclerView handles the notifications.
            visibleUnits = newUnits
            diffResult.dispatchUpdatesTo(this)
        } else {
            visibleUnits = newUnits
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = unitFilter

    override fun onSwiped(position: Int) {
        // The position indexes visibleUnits, so with a promo card shown, position 0 is the
        // placeholder row.
        val unit = visibleUnits[position]
        val unitList = allUnits.toMutableList()
        // Removes the first element equal to the swiped unit, then re-applies the list before
        // asking the presenter to delete it.
        unitList.remove(unit)
        setUnits(unitList)
        controller.presenter.deleteUnit(unit.id)
    }

    override fun getItemCount(): Int {
        return visibleUnits.size
    }

    override fun getItemViewType(position: Int): Int {
        // 42 marks the promo card row
        return when {
            hasPromo && position == 0 -> 42
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Only unit rows are bound here; the promo holder gets no per-position data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ComposeViewHolder) {
            holder.bind(visibleUnits[position])
        }
    }

    override fun getItemId(position: Int): Long {
        return visibleUnits[position].id
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 42) {
            val binding = PromoCustomizableUnitCardBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            // Each promo action forwards to the external listener, then drops the promo flag and
            // re-applies allUnits so the promo row goes away.
            return LinkViewHolder(binding, object : ItemActionListener {
                override fun onDeleteClicked() {
                    promoUnitCardListener.onDeleteClicked()
                    hasPromo = false
                    setUnits(allUnits)
                }

                override fun onShareClicked() {
                    promoUnitCardListener.onShareClicked()
                    hasPromo = false
                    setUnits(allUnits)
                }

                override fun onOpenClicked() {
                    promoUnitCardListener.onOpenClicked()
                    hasPromo = false
                    setUnits(allUnits)
                }
            })
        } else {
            val composeView = ComposeView(viewGroup.context)
            return ComposeViewHolder(composeView)
        }
    }

    private val unitFilter = object : Filter() {
        // Android's Filter runs this on a worker thread. Matching is a case-insensitive substring
        // test on the name, so the query "tru" matches both "Truck 1" and "my TRUCK".
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()
            if (prefix.isNullOrEmpty()) {
                results.values = allUnits
                results.count = allUnits.size
            } else {
                val matchingItems: MutableList<UnitModel> = mutableListOf()
                for (group in allUnits) {
                    if (group.name.lowercase(Locale.ROOT).contains(prefix.toString().lowercase(Locale.ROOT))) {
                        matchingItems.add(group)
                    }
                }
                results.values = matchingItems
                results.count = matchingItems.size
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Scrolling to the top happens only when the query text actually changes, not when the
            // same query is re-run after setUnits.
            if (query != charSequence) {
                needsScrollToTop = true
            }
            query = charSequence
            val units = if (hasPromo) {
                val promoItems = mutableListOf(UnitModel.createDefault())
                promoItems.addAll(filterResults.values as List<UnitModel>)
                promoItems
            } else {
                filterResults.values as List<UnitModel>
            }
            visibleUnits = units
            notifyDataSetChanged()
            // The count passed on includes the promo row, so three matches with a promo card shown
            // report 4.
            controller.updateEmptyHint(visibleUnits.size)
            if (needsScrollToTop) {
                needsScrollToTop = false
                view.scrollToPosition(0)
            }
        }
    }

    inner class ComposeViewHolder(
        private val composeView: ComposeView
    ) : RecyclerView.ViewHolder(composeView) {

        /**
         * Builds the unit's context menu from its flags; each chosen item is forwarded to
         * onItemClickListener with the item id, and the lambda returns true to mark the click
         * handled.
         */
        private fun showUnitMenu(unitView: View, unit: UnitModel) {
            val viewAccessFlag = (UnitAccessFlag.VIEW_BASIC_PROPS.bit
                    or UnitAccessFlag.EXEC_REPORTS.bit)
            val hasMessageTemplates = unit.hasCommands
            // Offered only when the unit has report templates and the presenter says commands are
            // not allowed.
            val isDMaxTemplatesAvailable = unit.hasReportTemplates && !unitListPresenter.isCommandsAllowed()
            val hasPosition = unit.position != null
            // Both bits must be set; a null access level counts as 0, so the flag is false.
            val viewAccessFlagEnabled = (unit.userAccessLevel ?: 0L) and viewAccessFlag == viewAccessFlag
            val isVideoUnit = unit.isVideoUnit
            showUnitInfoMenu(unitView, hasMessageTemplates, isDMaxTemplatesAvailable, hasPosition,
                viewAccessFlagEnabled, isVideoUnit) { menuItem: MenuItem ->
                onItemClickListener.onItemClick(unit, unitView, menuItem.itemId)
                true
            }
        }

        /**
         * Every bind starts initializing the unit and makes the adapter's single injected view
         * model load configuration, addresses and geofences for this unit; all holders share that
         * one view model.
         */
        fun bind(unit: UnitModel) {
            unitInitialization.initializeUnit(unit.id)
            unitCardViewModel.loadUnitCardConfiguration()
            unitCardViewModel.loadAddresses(
                unit.id,
                unit.position,
                unit.getDistanceFromLabel(composeView.context)
            )
            unitCardViewModel.loadGeoFences(unit.id, unit.position)
            composeView.setContent {
                WialonTheme {
                    val uiState = UnitCardUiState(unit)
                    UnitCard(
                        unitCardViewModel,
                        uiState,
                        onMenu = remember(this@UnitsListAdapter, this@ComposeViewHolder, unit) {
                            {
                                unitCardViewModel.postAnalyticsEvent(
                                    AnalyticsEvent("unit_menu_open",
                                        "type",
                                        "button_list"))
                                showUnitMenu(composeView, unit)
                            }
                        })
                }
            }
            composeView.setOnClickListener {
                // A plain tap passes 0 as the action id, unlike menu taps, which pass the menu
                // item id.
                onItemClickListener.onItemClick(unit, it, 0)
            }
            composeView.setOnLongClickListener {
                // The event type separates a long press from the card's menu button, which logs
                // "button_list".
                unitCardViewModel.postAnalyticsEvent(
                    AnalyticsEvent("unit_menu_open",
                        "type",
                        "longtap_list"))
                showUnitMenu(composeView, unit)
                true
            }
        }
    }
}
