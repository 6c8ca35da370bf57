/*
 * Shows the groups list in a RecyclerView and sends each unit or group menu action either to the
 * presenter or to a screen pushed on MainActivity. The presenter delivers groups through
 * onGroupsLoaded, which fills the adapter, toggles the empty hint, reports a formatted group count
 * to the registered TextCallback and may show a promo balloon once. The actionPending flag blocks
 * repeated unit-detail opens until setLoadingVisible, showEmpty or setActionPending clears it.
 * showProgress detaches swipe-to-delete while progress is visible and reattaches it afterwards.
 * onCreateView must run before any method that touches the lateinit binding.
 */
package app.groups

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.driver.assignment.DriverAssignmentController
import app.list.SwipeBackgroundDecorator
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.navigation2.showNavigationAppsChooser
import app.model.GroupInfo
import app.model.UnitModel
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.ScreenMessages
import app.navigation.TextCallback
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.ui.binding.ControllerGroupsBinding
import app.ui.share.ItemActionListener
import app.unit.commands.UnitCommandsFragment
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.overlay.BalloonOverlayEmpty
import com.skydoves.balloon.showAlignBottom
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import unitcard.UnitCardConfigurationController
import lannenia.VideoSettingsFragment
import java.util.Locale

class GroupsFragment : ViewStateFragment<GroupsView, GroupsPresenter, GroupsViewState>(),
    GroupsView, ScreenMessages {
    private lateinit var binding: ControllerGroupsBinding

    /**
     * Receives the formatted group count on each load; it stays null until setCallback, and counts
     * produced before then are dropped.
     */
    private var countListener: TextCallback? = null

    private var dividersEnabled = false

    /**
     * The adapter is built with the fragment and outlives each view, so onCreateView reattaches
     * the same instance and stable ids.
     */
    private val adapter: GroupsAdapter = GroupsAdapter(
        object : GroupsAdapter.OnGroupItemClickListener {
            override fun onUnitAction(item: UnitModel, id: Int) {
                when (id) {
                    R.id.copyCoordinates -> {
                        // Locale.US forces a dot as the decimal separator, so lat 55.7558 and lng
                        // 37.6173 become "55.7558000, 37.6173000". A null position formats each
                        // coordinate as "null".
                        val text = String.format(
                            Locale.US,
                            "%.7f, %.7f",
                            item.position?.lat,
                            item.position?.lng
                        )
                        presenter.onCopyCoordinates(text)
                    }

                    R.id.itemAssignDriver -> {
                        (activity as? MainActivity)?.run {
                            pushController(DriverAssignmentController(item))
                        }
                    }

                    R.id.itemBuildTrack -> {
                        presenter.onUnitSelected(item)
                    }

                    R.id.itemMakeReport -> {
                        presenter.onMakeReport(item.id, null)
                    }

                    R.id.itemNavigationApps -> {
                        presenter.setLocation(item.position?.lat, item.position?.lng)
                    }

                    R.id.itemSendCommand -> {
                        // The command screen takes an id array, so a single unit is wrapped in a
                        // one-element array.
                        presenter.onUnitClick(item)
                        (activity as MainActivity).pushController(
                            UnitCommandsFragment(
                                longArrayOf(
                                    item.id
                                )
                            )
                        )
                    }

                    R.id.itemShareLocation -> {
                        presenter.onUnitIdsSelected(longArrayOf(item.id))
                    }

                    R.id.itemVideoOptions -> {
                        presenter.onUnitDeleted(item)
                        // The settings screen opens only when the unit has videoSettings, but the
                        // presenter call above runs in either case.
                        item.videoSettings?.run {
                            (activity as MainActivity).pushController(
                                VideoSettingsFragment(
                                    item.id,
                                    this
                                )
                            )
                        }
                    }

                    R.id.itemEditUnit -> {
                        presenter.onUnitEdit(item)
                    }

                    else -> {
                        // Any id not matched above opens the unit details. While actionPending is
                        // true, further taps are ignored, which keeps a second details screen from
                        // being dispatched.
                        if (actionPending) return
                        actionPending = true
                        activity?.run {
                            dispatchEvent(MonitoringController.ShowUnitDetails(item.id, item.name, item))
                        }
                    }
                }
            }

            override fun onGroupMenuItemClick(
                item: MenuItem,
                unitsIds: List<Long>,
                groupId: Long?
            ) {
                // The checks are independent; an id matching none of them does nothing, and
                // groupId may be passed on as null.
                if (item.itemId == R.id.itemSendCommand) {
                    (activity as MainActivity).pushController(
                        UnitCommandsFragment(
                            unitsIds.toLongArray()
                        )
                    )
                }
                if (item.itemId == R.id.itemShareLocation) {
                    presenter.onUnitIdsSelected(unitsIds.toLongArray())
                }
                if (item.itemId == R.id.itemMakeReport) {
                    presenter.onMakeReport(null, groupId)
                }
            }
        },
        object : ItemActionListener {
            override fun onDeleteClicked() {
                // Each action clears hasData, so the next onGroupsLoaded hides the promo until
                // hideEmptyState sets hasData again.
                hasData = false
                presenter.onRefresh()
            }

            override fun onShareClicked() {
                hasData = false
                presenter.onStart()
            }

            override fun onOpenClicked() {
                hasData = false
                presenter.onStart()
                presenter.onStop()
            }
        },
        this
    ).apply { setHasStableIds(true) }

    // Swipe-to-delete support, available only while attached to an activity
    private val touchHelper: ItemTouchHelper? by lazy {
        // lazy caches its first result, so if this is first read while detached, the helper stays
        // null for the fragment's lifetime.
        activity?.let {
            ItemTouchHelper(
                SwipeBackgroundDecorator(
                    it,
                    adapter,
                    R.color.background_neutral,
                    R.drawable.ic_delete_from_list
                )
            )
        }
    }

    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            // Returning from the unit card configuration redraws every row; all other events are
            // ignored.
            when (controllerEvent) {
                is UnitCardConfigurationController.BackEvent -> adapter.notifyDataSetChanged()
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        // The pending flag is cleared only while attached. A visible loader also triggers a forced
        // reload and onAddGroupClick.
        if (activity != null) {
            actionPending = false
        }
        if (visible) {
            presenter.loadGroupsItems(true)
            presenter.onAddGroupClick()
        }
    }

    override val listener: EventListener get() {
        return controllerListener
    }

    override fun showLocation(lat: Double, lng: Double) {
        showNavigationAppsChooser(activity as? MainActivity, lat, lng, 0)
    }

    override fun onMessage(message: String?) {
        presenter.onSearchQueryChanged(message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = ControllerGroupsBinding.inflate(inflater, container, false)
        val recyclerView = binding.recyclerView
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        // View type 0 gets an unbounded recycled pool, so no recycled row of that type is
        // discarded.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                hideKeyboard()
            }
        })
        // The flag keeps one observer on the long-lived adapter even though onCreateView runs
        // again for each new view. onChanged fires only for whole-set change notifications, not
        // for range updates.
        if (!itemsObserverRegistered) {
            itemsObserverRegistered = true
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    activity?.dispatchEvent(MonitoringCardController.ItemsChangedEvent(adapter.itemCount))
                }
            })
        }
        return binding.root
    }

    private var itemsObserverRegistered = false
    private var actionPending = false
    private var hasData = false
    override fun showProgress(visible: Boolean) {
        // Nothing happens without a view. While progress is visible the swipe helper is detached
        // so rows cannot be swiped away, and it is attached again when progress is hidden.
        view?.let {
            dividersEnabled = visible
            if (visible) {
                touchHelper?.attachToRecyclerView(null)
            } else {
                touchHelper?.attachToRecyclerView(binding.recyclerView)
            }
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        // When enabled, the progress state is sent to the monitoring controller tagged with this
        // class. The hint is hidden while refreshing but is not reshown here.
        if (emptyHintEnabled) {
            (activity as? MainActivity)?.getControllerCache()?.dispatch(
                MonitoringController.OnChangeProgressBarState(
                    refreshing,
                    GroupsFragment::class
                )
            )
            if (refreshing) {
                binding.noGroupsHint.hide()
            }
        }
    }

    fun updateEmptyHint(count: Int) {
        // Only transitions are applied: a hidden hint is shown when count is 0, and a visible one
        // is hidden when count is non-zero.
        if (binding.noGroupsHint.visibility == View.VISIBLE) {
            if (count != 0) binding.noGroupsHint.hide()
        } else {
            if (count == 0) binding.noGroupsHint.show()
        }
    }

    override fun showEmpty() {
        actionPending = false
    }

    override fun onGroupsLoaded(groupsItems: List<GroupInfo>, notifyUnitsLoaded: Boolean) {
        val currentQuery = adapter.filterQuery
        // The hint is driven only when no filter is active, so an empty filtered result does not
        // show the no-groups hint.
        if (currentQuery == null || currentQuery.length == 0) {
            setViewsVisible(groupsItems.isEmpty(), binding.noGroupsHint)
        }
        adapter.groupsPresenter = presenter
        // The promo row needs both loaded groups and hasData set by hideEmptyState.
        adapter.showPromo = groupsItems.isNotEmpty() && hasData
        adapter.setItems(groupsItems)
        binding.recyclerView.invalidate()

        // A detached fragment yields a null count, so the callback is skipped.
        formatGroupsCount(groupsItems.size)?.let { countListener?.accept(it) }
        showPromoBalloon()
        if (notifyUnitsLoaded) {
            (activity as? MainActivity)?.getControllerCache()?.dispatch(MonitoringController.UnitsLoaded)
        }
    }

    fun isActionPending(): Boolean {
        return actionPending
    }

    fun setActionPending(pending: Boolean) {
        this.actionPending = pending
    }

    override fun setCallback(listener: TextCallback) {
        countListener = listener
    }

    override fun onLoadingChanged(loading: Boolean) {
        // A forced reload is requested only when the adapter is empty.
        presenter.loadGroupsItems(adapter.itemCount == 0)
    }

    override fun onNewViewStateInstance() {
        presenter.loadGroupsItems()
    }

    override fun createPresenter(): GroupsPresenter {
        return mainActivityHolder.groupsPresenter()
    }

    override fun createViewState(): GroupsViewState {
        return GroupsViewState()
    }

    private var emptyHintEnabled = true

    override fun showText(text: String) {
        adapter.filter.filter(text)
    }

    override fun hideEmptyState() {
        hasData = true
    }

    /**
     * Builds the count text from a resource format; it returns null while detached. For count 0,
     * every "0" character in the result is removed, not only the number, while 10 stays "10".
     */
    fun formatGroupsCount(count: Int): String? {
        val text = if (activity != null) {
            String.format(
                activity!!.resources.getString(R.string.search_among_number_of_groups),
                count
            )
        } else {
            null
        }
        if (text != null && count == 0) {
            return text.replace("0", "")
        }
        return text
    }

    private var promoRequested = false
    private var promoPending = false
    /**
     * Sets promoPending so that the next onGroupsLoaded shows the promo balloon.
     */
    override fun showEmptyState() {
        promoPending = true
        promoRequested = true
    }

    /**
     * Returns without consuming promoPending when detached, so a later load retries. Once shown,
     * the pending flag is cleared, so each showEmptyState yields at most one balloon. Touching
     * outside or tapping the overlay does not close it.
     */
    private fun showPromoBalloon() {
        val activity = activity
        val view = view
        if (activity == null || view == null) return
        if (promoPending) {
            promoPending = false

            val inflater = LayoutInflater.from(activity)
            @SuppressLint("InflateParams") val layout: View =
                inflater.inflate(R.layout.layout_promo, null)
            val balloon = Balloon.Builder(activity)
                .setLayout(layout)
                .setWidthRatio(1.0f)
                .setMarginLeft(activity.resources.getDimension(R.dimen.margin_small).toInt())
                .setMarginRight(activity.resources.getDimension(R.dimen.margin_small).toInt())
                .setHeight(Int.MIN_VALUE)
                .setIsVisibleArrow(false)
                .setIsVisibleOverlay(true)
                .setOverlayColor(ContextCompat.getColor(activity, R.color.overlay_default_dark))
                .setOverlayShape(BalloonOverlayEmpty)
                .setDismissWhenTouchOutside(false)
                .setDismissWhenOverlayClicked(false)
                .build()

            // The !! throws if layout_promo lacks a message view.
            val messageView: TextView = layout.findViewById<TextView>(R.id.message)!!
            val message = getStringOrEmpty(R.string.promo_icons_on_main)
            // A trailing newline is appended to the promo text.
            messageView.text = message.let { "$it\n" }

            // Anchored below binding.container with a full-width ratio, inset by the small margin
            // on each side.
            binding.container.showAlignBottom(balloon)
        }
    }
}
