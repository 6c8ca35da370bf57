/*
 * Shows one unit's event history as a horizontal, snapping calendar of days above a vertically
 * paged event list. Presenter callbacks fill the shared `events` list, which the events adapter,
 * the scroll listeners and the click handlers all index by adapter position. Scrolling past either
 * edge asks the presenter for another day, and `dateOffset` keeps the calendar selection in step
 * with the first visible row. Tapping an event sends it through `HistoryListener` to the target
 * controller for drawing. `calendarLoading` locks the calendar and ignores further taps until that
 * drawing or a load finishes.
 */
package app.unit.history

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import app.events.UnitEventType
import app.events.UnitEventType.EVENT_DIVIDER
import app.events.UnitEventType.FUELING
import app.events.UnitEventType.PARKING
import app.events.UnitEventType.SPEEDING
import app.events.UnitEventType.THEFT
import app.events.UnitEventType.TOTAL
import app.events.UnitEventType.TRIP
import app.list.ItemClickListener
import app.list.ItemMoveListener
import app.list.dpToPx
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.ui.binding.UnitHistoryBinding
import app.unitdetails.UnitDetailsController
import app.unitdetails.UnitDetailsLifecycle
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.Controller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import monitoring.MonitoringController

/**
 * Controller for one unit's history. The type bound requires the target controller to be both a
 * Conductor `Controller` and a `HistoryListener`. Every drawing request goes to that target.
 */
class UnitHistoryController<T> :
    ViewStateFragment<UnitHistoryView, HistoryPresenter, HistoryStateHandler>,
    UnitDetailsLifecycle, ViewTreeObserver.OnGlobalLayoutListener, UnitHistoryView, LoadingView
    where T : Controller, T : UnitHistoryController.HistoryListener {
    private var unitId: Long = 0
    private var unitName: String? = ""
    private lateinit var binding: UnitHistoryBinding
    private var calendarRecyclerView: RecyclerView? = null
    private lateinit var eventsListAdapter: EventsAdapter
    private var calendarAdapter: CalendarAdapter? = null
    // Day offset of the calendar item currently selected. `showUpdatedEvents` resets it to 0, a
    // calendar tap sets it to the tapped date's offset, and the scroll listeners move it one step
    // at a time.
    private var dateOffset = 0
    // Offset used for the next load at the top edge. Each top-edge load subtracts one before
    // requesting, and `showError` adds it back if that load fails.
    private var newerLoadedCount = 0
    // Offset used for loads at the bottom edge. A calendar tap seeds it, and `showLoadedEvents`
    // moves it up by one while it is negative.
    private var olderLoadedCount = 0
    private var isLoadingOlder = false
    private var isLoadingNewer = false
    // Mirrors `calendarAdapter.locked` through `setCalendarLoading`. While it is true, date taps
    // and both event click listeners return early.
    private var calendarLoading = false
    private var selectedEvent: UnitEvent? = null
    // Last first-row height reported in `onGlobalLayout`, so the minimum-height event is
    // dispatched only when that height changes.
    private var lastFooterHeight: Int? = null
    // Set by the click listeners so the next global layout scrolls back to `selectedIndex`, using
    // `selectedOffset` when one is set.
    var scrollRestorePending = false
    var selectedIndex: Int? = null
    var selectedOffset: Int? = null
    private var dates: List<CalendarDate> = emptyList()
    // Backing list handed to the adapter by `setEvents`. The listeners read it by adapter
    // position, so it must stay in step with what the adapter shows.
    private val events: MutableList<UnitEvent> = ArrayList()
    // Runs on the main thread, immediately when already there. It is used for the delayed publish
    // in `showUpdatedEvents`.
    private val coroutineScope = CoroutineScope(Dispatchers.Main.immediate)

    constructor(
        unitId: Long,
        unitName: String?,
        listener: T
    ) {
        this.unitId = unitId
        this.unitName = unitName

        // The same keys are read by the Bundle constructor, so a controller rebuilt from its args
        // shows the same unit.
        args.putLong(KEY_UNIT_ID, unitId)
        args.putString(KEY_UNIT_NAME, unitName)

        // The target controller receives `drawEvent`, `drawTrack` and `drawSpeeding` calls through
        // `targetController as? HistoryListener`.
        setTargetController(listener)
    }

    // Rebuilds the controller from the args written by the public constructor. Without a listener
    // argument, it relies on the target controller set at first creation.
    internal constructor(args: Bundle) : super(args) {
        unitId = args.getLong(KEY_UNIT_ID)
        unitName = args.getString(KEY_UNIT_NAME)
    }

    override fun createState(): HistoryStateHandler {
        return HistoryStateHandler()
    }

    override fun createPresenter(): HistoryPresenter {
        // The presenter comes from the activity-level holder rather than being built here.
        return mainActivityHolder.unitHistoryPresenter()
    }

    override fun setLoadingVisible(visible: Boolean) {
        // Only a visible=true call while activity is non-null unlocks the calendar, and false changes
        // nothing.
        if (activity != null && visible) {
            setCalendarLoading(false)
        }
    }

    override fun setErrorVisible(visible: Boolean) {
        super<LoadingView>.setErrorVisible(visible)
    }

    override fun showEmpty() {
        super<LoadingView>.showEmpty()
    }

    // Keeps the dates and selects the first calendar item, index 0.
    override fun showCalendar(dates: List<CalendarDate>) {
        this.dates = dates
        calendarAdapter?.updateDates(dates)
        calendarAdapter?.selectAndCenter(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = UnitHistoryBinding.inflate(inflater, container, false)

        calendarRecyclerView = binding.calendar

        setupCalendar(calendarRecyclerView!!)
        setupEventsList(binding.eventsRecyclerView)
        // The calendar starts unlocked, so the first date tap is accepted.
        setCalendarLoading(false)

        return binding.root
    }

    // Merges a loaded day into `events`. An empty list takes the batch as is. An older-day load at
    // offset 0 replaces the tail from the last summary row. A newer-day load is prepended behind a
    // divider. Any other load is appended behind a divider. Afterwards the adapter is refreshed
    // and the loading state cleared.
    override fun showLoadedEvents(events: List<UnitEvent>) {
        val isEmpty = this.events.isEmpty()

        if (isEmpty) {
            this.events.addAll(0, events)
            (binding.eventsRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 30)
        } else if (isLoadingOlder && olderLoadedCount == 0) {
            // Index of the last summary row (TOTAL, TOTAL_IGNITION or TOTAL_REGISTERED_EVENT), or
            // 0 if there is none. For example, with 10 events and the last summary at index 6,
            // `takeLast(4)` selects indices 6..9, and the new batch replaces them.
            val lastTotalIndex =
                this.events.indices.lastOrNull {
                    val type = UnitEventType.fromValue(this.events[it].type)
                    type == UnitEventType.TOTAL
                            || type == UnitEventType.TOTAL_IGNITION
                            || type == UnitEventType.TOTAL_REGISTERED_EVENT
                } ?: 0

            val remains = this.events.takeLast(this.events.size - lastTotalIndex)
            this.events.removeAll(remains)
            this.events.addAll(events)
        } else if (isLoadingNewer) {
            // A newer day moves the calendar one step. The current first row is duplicated as a
            // divider before the new batch goes in front. The scroll puts the batch's last row
            // 70dp from the top, so the view stays near where the user was.
            dateOffset--
            calendarAdapter?.selectAndCenter(dateOffset)
            addDividerIfNeeded(this.events)
            this.events.addAll(0, events)
            (binding.eventsRecyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(
                    events.size - 1,
                    dpToPx(70f)
                )
        } else {
            // The divider is built from the first row of the new batch before it is appended. The
            // list then scrolls to the previous last row, 70dp from the top.
            val oldSize = this.events.size
            val newEvents = events.toMutableList().apply { addDividerIfNeeded(this) }
            this.events.addAll(newEvents)
            (binding.eventsRecyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(
                    oldSize - 1,
                    dpToPx(70f)
                )
        }

        if (isLoadingOlder) {
            // Only a negative counter moves toward zero. For example, -3 becomes -2, and 0 stays
            // 0.
            if (olderLoadedCount < 0) olderLoadedCount++
        }

        // When the first row is a summary with start time and distance, its start and end are
        // replaced by the first trip's `from` and the last trip's `to`. These come from the newly
        // loaded batch (`events`, not `this.events`). Either end is left unchanged when the batch
        // has no trip.
        if (this.events.isNotEmpty() &&
            this.events[0].from != null &&
            this.events[0].from!!.timeMs != null &&
            this.events[0].distanceWithMetrics != null
        ) {
            var newFrom: Point? = null
            var newTo: Point? = null
            for (event in events) {
                if (UnitEventType.fromValue(event.type) == UnitEventType.TRIP) {
                    if (newFrom == null) {
                        newFrom = event.from
                    }
                    newTo = event.to
                }
            }

            if (newFrom != null) this.events[0].from = newFrom
            if (newTo != null) {
                this.events[0].to = newTo
            }
        }

        eventsListAdapter.setEvents(this.events)
        // The flags are cleared only after the adapter has the merged list, so edge paging cannot
        // fire again mid-merge.
        isLoadingNewer = false
        isLoadingOlder = false
        updateProgressBars(false, false)
        setCalendarLoading(false)
    }

    override fun onDestroyView(view: View) {
        // Unregisters the global-layout listener added in `setupEventsList`. Otherwise it would
        // keep running against a destroyed view's binding.
        binding.eventsRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        // A restored view state reloads from settings with the top progress bar shown, the same
        // path as `refresh`.
        updateProgressBars(true, false)
        presenter.loadSettings(unitId)
    }

    fun refresh() {
        updateProgressBars(true, false)
        presenter.loadSettings(unitId)
    }

    /** The first show, with a new view state, loads the history as a refresh does. */
    override fun loadData() = refresh()

    // Runs after every layout pass. It first performs any pending one-shot scroll restore, then
    // reports the height the history panel needs. That height is the first row's height, floored
    // at 40dp, plus 50dp. A 30dp row, or one not yet laid out, reports 90dp.
    override fun onGlobalLayout() {
        if (view != null) {
            val eventsRecyclerView = binding.eventsRecyclerView
            // Restores the scroll position of the selected item once
            selectedIndex?.let { idx ->
                if (scrollRestorePending) {
                    selectedOffset?.let { offset ->
                        scrollToEventWithOffset(idx, offset, eventsRecyclerView)
                    } ?: scrollToPosition(idx, eventsRecyclerView)
                    scrollRestorePending = false
                }
            }
            val firstHeight =
                eventsRecyclerView.findViewHolderForAdapterPosition(0)?.itemView?.height
                    ?.takeIf { it >= dpToPx(40f) } ?: dpToPx(40f)
            if (firstHeight != lastFooterHeight) {
                activity?.let {
                    it.dispatchEvent(
                        UnitDetailsController.OnMinVisibleHistoryHeight(firstHeight + dpToPx(50f))
                    )
                }
                lastFooterHeight = firstHeight
            }
        }
    }

    // Receives controller events from the navigation layer. Only the map-ready event is handled.
    override val listener: EventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            // Redraws the selected event once the map is ready
            if (controllerEvent == MonitoringController.OnMapReady) {
                val event = selectedEvent

                if (event != null) {
                    showEvent(event)
                }
            }
        }
    }

    override fun onViewShown() {
        // Clears the list selection each time the panel becomes visible.
        eventsListAdapter.unselect()
    }

    // Collapses rows, forgets the selected event and clears the map through `drawEvent(null,
    // null)`. It runs before every reload and day change, so the map never shows an event from
    // another day.
    override fun onViewHidden() {
        eventsListAdapter.collapseAll()
        selectedEvent = null

        val listener = targetController as? HistoryListener
        listener?.drawEvent(null, null)
    }

    private fun setupEventsList(recyclerView: PushToUpdateRecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        eventsListAdapter = EventsAdapter(recyclerView)
        recyclerView.adapter = eventsListAdapter
        // These view types keep no recycled holders, so PARKING, FUELING and THEFT rows always get
        // new view holders.
        recyclerView.recycledViewPool.setMaxRecycledViews(PARKING.value, 0)
        recyclerView.recycledViewPool.setMaxRecycledViews(FUELING.value, 0)
        recyclerView.recycledViewPool.setMaxRecycledViews(THEFT.value, 0)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The `currentDay` of the last divider crossed, so each divider shifts the calendar
            // only once per crossing.
            private var lastDay: Long? = null
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // When scrolling stops, the calendar jumps to the day of the first visible row, if
                // that row carries an offset different from `dateOffset`.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val scrolledPos =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (scrolledPos >= 0) {
                        val newDateOffset = events[scrolledPos].offsetFromNow?.toInt()

                        if (newDateOffset != null && dateOffset != newDateOffset) {
                            onViewHidden()
                            calendarAdapter?.selectAndCenter(newDateOffset)
                            dateOffset = newDateOffset
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val scrolledPos =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                if (scrolledPos >= 0) {
                    val event = events[scrolledPos]
                    // Crossing a new divider shifts `dateOffset` by one. A negative dy decrements
                    // it, and any other dy increments it. The calendar is then recentred on the
                    // new offset.
                    if (event.type == EVENT_DIVIDER.value && lastDay != event.currentDay) {
                        if (dy < 0) dateOffset-- else if (dy > 0) dateOffset++ else dateOffset++
                        onViewHidden()
                        calendarAdapter?.selectAndCenter(dateOffset)
                        lastDay = event.currentDay
                    }
                }
            }
        })
        // Edge paging. It does nothing while a load is in flight. At the top while scrolling up,
        // it loads one newer day. At the bottom while scrolling down, it loads an older day.
        recyclerView.setOnRvScrollListener(object : PushToUpdateRecyclerView.OnRvScrollListener {
            // Set by `onScrollUp` and `onScrollDown`, and used to tell which edge is being pulled.
            private var isScrollingUp = false
            override fun onScrolled(recyclerView: PushToUpdateRecyclerView) {
                if (!isLoadingNewer &&
                    !isLoadingOlder
                ) {
                    if (!recyclerView.canScrollVertically(-1) && this.isScrollingUp) {
                        updateProgressBars(true, false)
                        // The counter is decremented before the request. For example, 0 requests
                        // -1. `showError` undoes the decrement on failure.
                        newerLoadedCount -= 1
                        onViewHidden()
                        presenter.loadEvents(unitId, newerLoadedCount)
                        isLoadingNewer = true
                    }
                    if (!recyclerView.canScrollVertically(1) && !this.isScrollingUp) {
                        updateProgressBars(false, true)
                        onViewHidden()
                        // At 0 the request uses offset 0, which `showLoadedEvents` handles by
                        // replacing the tail after the last summary. Otherwise it asks for
                        // `olderLoadedCount + 1`, so -3 requests -2.
                        if (olderLoadedCount == 0)
                            presenter.loadEvents(unitId, olderLoadedCount)
                        else
                            presenter.loadEvents(unitId, olderLoadedCount + 1)
                        isLoadingOlder = true
                    }
                }
            }

            override fun onScrollUp() {
                this.isScrollingUp = true
            }

            override fun onScrollDown() {
                this.isScrollingUp = false
            }
        })
        // Enables `onGlobalLayout` for scroll restoring and height reporting. `onDestroyView`
        // removes it.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // A tap on a row selects and draws that event. It is ignored when the position is outside
        // `events`, when the row has no latitude or sits at 0.0/0.0, or while the calendar is
        // locked.
        eventsListAdapter.clickListener = (object : ItemClickListener<UnitEvent> {
            override fun onItemClick(event: UnitEvent, view: View, position: Int) {
                if (position < 0 || position >= events.size) {
                    return
                }
                val e = events[position]
                val hasCoords = !(e.from?.latitude == null ||
                        (e.from?.latitude == 0.0 &&
                                e.from?.longitude == 0.0))

                if (!hasCoords) {
                    return
                }
                if (calendarLoading) return
                // The lock is taken here and released by `showEvent`. Taps that arrive before
                // drawing ends are dropped.
                setCalendarLoading(true)
                selectedIndex = position
                selectedOffset = null
                scrollRestorePending = true
                if (e.currentDay == null ||
                    e.distanceWithMetrics == null ||
                    e.from == null ||
                    e.from!!.timeMs == null
                ) {
                    showEvent(events[position])
                } else {
                    showEvent(e)
                }

                eventsListAdapter.onItemClicked(position)
                scrollToPosition(position, recyclerView)
            }
        })
        // Handles a tap on a sub-row inside an expanded item; `offset` is that sub-row's index. It
        // locks like a normal click, draws the speeding event with its parent, and scrolls so the
        // sub-row is in view.
        eventsListAdapter.secondaryClickListener = (object : ItemMoveListener<UnitEvent> {
            override fun onItemMoved(
                `object`: UnitEvent?,
                doneEvent: UnitEvent,
                view: View,
                position: Int,
                offset: Int,
            ) {
                if (calendarLoading) return
                setCalendarLoading(true)
                selectedOffset = offset
                selectedIndex = position
                scrollRestorePending = true
                showSpeedingEvent(`object`, doneEvent)
                eventsListAdapter.onItemClicked(position, offset)
                scrollToEventWithOffset(position, offset, recyclerView)
            }
        })
    }

    // Inserts a copy of the first element, retyped as EVENT_DIVIDER, at the head of the list. This
    // happens only when that element has a non-zero `currentDay` or a non-zero start time. An
    // empty list is left unchanged.
    private fun addDividerIfNeeded(list: MutableList<UnitEvent>) {
        if (list.isNotEmpty()) {
            val firstEvent = list.first()
            if (firstEvent.currentDay != null && firstEvent.currentDay != 0L
                || firstEvent.from?.timeMs != null && firstEvent.from?.timeMs != 0L
            ) {
                list.add(0, firstEvent.copy(type = EVENT_DIVIDER.value))
            }
        }
    }

    // Wires the day calendar. Choosing a date clears the map first; if the calendar is unlocked,
    // it locks it, requests that day, seeds all three offsets from the date, empties the list and
    // shows the top progress bar.
    private fun setupCalendar(recyclerView: RecyclerView) {
        calendarAdapter = CalendarAdapter(recyclerView, object : OnDateClickListener {
            override fun onDateSelected(date: CalendarDate) {
                onViewHidden()
                if (calendarLoading) return
                setCalendarLoading(true)
                presenter.loadEvents(unitId, date.offsetFromNow)
                // After a date tap, all three counters start from the same offset, so later edge
                // loads page outward from that day.
                dateOffset = date.offsetFromNow
                olderLoadedCount = date.offsetFromNow
                newerLoadedCount = date.offsetFromNow
                events.clear()
                eventsListAdapter.setEvents(events)
                setViewsVisible(true, binding.progressbarTop)

                presenter.trackEvent(
                    AnalyticsEvent(
                        "history_select_date",
                        "date_offset",
                        (dateOffset * -1).toString()
                    )
                )
            }
        })

        recyclerView.layoutManager =
            ItemLayoutManager(recyclerView.context, false)
        recyclerView.adapter = calendarAdapter

        // Snaps the calendar so one date settles in the centre. Setting it as the fling listener
        // routes flings through the snap logic too.
        val helper: SnapHelper = LinearSnapHelper()
        helper.attachToRecyclerView(recyclerView)
        recyclerView.onFlingListener = helper
        // Pads the first and last calendar items so they can reach the centre. The padding is half
        // the list width minus half an item and half a margin. For example, with width 1080, item
        // 120 and margin 20, the padding is 540 - 60 - 10 = 470.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position == 0 || position == state.itemCount - 1) {
                    val width = resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val margin = resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                    val padding = recyclerView.width / 2 - width / 2 - margin / 2
                    if (position == 0) {
                        outRect.right = padding
                    } else {
                        outRect.left = padding
                    }
                }
            }
        })
    }

    // Places item `position` so its top lies at (height/2 - 24dp) - 48dp*(offset+1). For example,
    // with 48dp = 144px, height 1200 and offset 2, the top lands at 528 - 432 = 96px. `offset`
    // must be non-null.
    private fun scrollToEventWithOffset(
        position: Int,
        offset: Int?,
        recyclerView: PushToUpdateRecyclerView,
    ) {
        val newOffset =
            dpToPx(48f) * (offset!! + 1) - (recyclerView.height / 2 - dpToPx(
                48f
            ) / 2)
        (recyclerView.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(
                position,
                -newOffset
            )

        // After the scroll lays out, the one-shot listener resyncs the calendar to the new first
        // visible row.
        recyclerView.addOnLayoutChangeListener(layoutChangeListener)
    }

    // One-shot layout listener. It selects the calendar day of the first visible row, then removes
    // itself. Index 0 is skipped because the condition requires `firstIndex > 0`.
    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val layoutManager =
                binding.eventsRecyclerView.layoutManager as LinearLayoutManager
            val firstIndex = layoutManager.findFirstVisibleItemPosition()
            if (firstIndex > 0 && firstIndex < events.size) {
                val firstEvent = events[firstIndex].offsetFromNow

                if (firstEvent != null && dateOffset != firstEvent.toInt()) {
                    calendarAdapter?.selectAndCenter(firstEvent.toInt())
                    dateOffset = firstEvent.toInt()
                }
            }

            binding.eventsRecyclerView.removeOnLayoutChangeListener(this)
        }
    }

    // Puts the item's top at height/2 - 24dp, so a 48dp row sits centred. For example, height 1200
    // with 48dp = 144px places it at 528.
    private fun scrollToPosition(
        position: Int,
        recyclerView: PushToUpdateRecyclerView,
    ) {
        (recyclerView.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(
                position,
                recyclerView.height / 2 - dpToPx(48f) / 2
            )
        recyclerView.addOnLayoutChangeListener(layoutChangeListener)
    }

    // Keeps the flag and the adapter lock in step. Every lock and unlock goes through here.
    private fun setCalendarLoading(isLoading: Boolean) {
        calendarLoading = isLoading
        calendarAdapter?.locked = isLoading
    }

    // Does nothing without a view. Showing the bottom bar also jumps the list to its last item, so
    // the bar is visible.
    private fun updateProgressBars(isTopVisible: Boolean, isBottomVisible: Boolean) {
        if (view != null) {
            setViewsVisible(isBottomVisible, binding.progressbarBottom)
            setViewsVisible(isTopVisible, binding.progressbarTop)

            if (isBottomVisible) {
                binding.eventsRecyclerView.scrollToPosition(eventsListAdapter.itemCount - 1)
            }
        }
    }

    // Replaces the list with the newest day and resets the calendar to offset 0. An empty result
    // becomes a single placeholder row of type -1, so `this.events[0]` exists. The summary fix-up
    // here scans the whole list and writes `from` and `to` even when no trip was found, leaving
    // them null.
    override fun showUpdatedEvents(events: List<UnitEvent>) {
        calendarAdapter?.selectAndCenter(0)
        presenter.setLoadingState(0)
        this.events.clear()
        if (events.isEmpty()) {
            this.events.add(UnitEvent(type = -1))
        } else this.events.addAll(events)
        if (this.events[0].from != null &&
            this.events[0].from!!.timeMs != null &&
            this.events[0].distanceWithMetrics != null
        ) {
            var newFrom: Point? = null
            var newTo: Point? = null
            for (event in this.events) {
                if (UnitEventType.fromValue(event.type) == UnitEventType.TRIP) {
                    if (newFrom == null) {
                        newFrom = event.from
                    }
                    newTo = event.to
                }
            }

            this.events[0].from = newFrom
            this.events[0].to = newTo
        }
        // The list is published, the calendar shown and the lock released only after a 200 ms
        // delay on the main thread.
        coroutineScope.launch {
            delay(200)
            updateProgressBars(false, false)
            isLoadingOlder = false
            dateOffset = 0

            binding.topDivider.show()
            calendarRecyclerView?.let { it.show() }
            eventsListAdapter.setEvents(this@UnitHistoryController.events)
            setCalendarLoading(false)
        }
    }

    // Draws one event through the target controller, together with the selected date range. It is
    // kept in `selectedEvent` so the map-ready handler can redraw it. A trip or summary without a
    // track shows an error message instead of calling `drawTrack`. It then sends analytics and
    // releases the click lock.
    fun showEvent(event: UnitEvent) {
        selectedEvent = event
        val listener = targetController as? HistoryListener
        listener?.drawEvent(event, calendarAdapter?.getSelectedDateRange())

        if ((event.type == TRIP.value || event.type == TOTAL.value)
            && event.track.isEmpty()
        ) {
            showMessage(resources!!.getString(R.string.error_drawing_event))
        } else {
            listener?.drawTrack(event)
        }

        if (event.type == TRIP.value) {
            presenter?.trackEvent(
                    AnalyticsEvent(
                        "history_tracks_trip",
                        "trip_date_offset",
                        (dateOffset * -1).toString()
                    )
            )
        } else if (event.type != TOTAL.value) {
            presenter?.trackEvent(
                    AnalyticsEvent(
                        "unit_event_select",
                        "event_date_offset",
                        (dateOffset * -1).toString()
                    )
            )
        }

        if (event.type == TOTAL.value) {
            presenter?.onAction(
                "history_date_summary"
                )
        }

        setCalendarLoading(false)
        // Stops before binding is touched when view returns null.
        if (view == null) return
        binding.progressFrame.hide()
    }

    // Draws a speeding sub-event, passing its parent item when there is one. A SPEEDING event with
    // an empty track also shows the drawing error, but `drawSpeeding` is still called. It releases
    // the lock taken by the secondary click.
    fun showSpeedingEvent(
        event: UnitEvent?,
        doneEvent: UnitEvent,
    ) {
        val listener = targetController as? HistoryListener
        listener?.drawEvent(doneEvent, null)
        if (doneEvent.type == SPEEDING.value && doneEvent.track.isEmpty()) {
            showMessage(resources!!.getString(R.string.error_drawing_event))
        }

        if (doneEvent.type == SPEEDING.value) {
            listener?.drawSpeeding(doneEvent, event)
        }

        setCalendarLoading(false)
    }

    // Implemented by the target controller. It receives the event to highlight (null clears it),
    // its track and speeding overlays.
    interface HistoryListener {
        fun drawTrack(event: UnitEvent)

        fun drawEvent(event: UnitEvent?, dateRange: Pair<Long, Long>?)

        fun drawSpeeding(speedingEvent: UnitEvent, totalEvent: UnitEvent?)
    }

    // Failure path for any load. It restores `newerLoadedCount` if a newer-day load failed, so the
    // next top pull retries the same offset. It then clears both loading flags and unlocks the
    // calendar.
    override fun showError() {
        if (view == null) return
        updateProgressBars(false, false)
        if (isLoadingNewer) newerLoadedCount++
        isLoadingOlder = false
        isLoadingNewer = false
        setCalendarLoading(false)
        binding.progressFrame.hide()
    }

    companion object {
        /**
         * Bundle keys shared by the two constructors. Changing them breaks rebuilding a controller
         * from saved args.
         */
        private const val KEY_UNIT_ID = "UnitId"
        private const val KEY_UNIT_NAME = "UnitName"
        val tag: String? = "UnitHistoryController"
    }
}
