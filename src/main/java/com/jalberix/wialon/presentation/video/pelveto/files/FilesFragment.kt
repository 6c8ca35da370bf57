/*
 * Shows one unit's video file groups beneath a horizontal, snapping strip of dates, with a button
 * for filtering by tag. When the view state is created or restored, it shows the spinner and asks
 * the FilesActions presenter for calendar days. showCalendarDays fills the strip and selects index
 * 0. Date taps and group taps go back to the presenter with the unit and show the spinner, and
 * showGroups hides it again. A tag picked in NotificationFilterFragment returns through
 * onTypeSelected, which filters the adapter, tells the presenter and relabels the button after a
 * delay.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import com.bluelinelabs.conductor.RouterTransaction
import app.list.ItemClickListener
import app.list.hide
import app.list.show
import app.navigation.ViewStateFragment
import app.notification3.getTypeTitle
import app.notifications.ui.NotificationFilterFragment
import app.ui.binding.VideoFilesBinding
import app.unit.history.CalendarDate
import app.unit.history.OnDateClickListener
import app.unit.history.PeriodAdapter
import com.jalberix.wialon.domain.entities.NotificationType
import app.model.UnitModel
import app.model.VideoFilesItem
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import videofiles.delete.VideoFilesFragment
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

class FilesFragment(unit: UnitModel?): ViewStateFragment<FilesView, FilesActions,
        FilesViewStateSaver>(), FilesView,
    NotificationFilterFragment.OnTypeSelectedListener {

    /**
     * Rebuilds the fragment from its args. A missing or non-UnitModel "unit" gives a null unit, so
     * the view-state callbacks then load nothing.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    private var unit: UnitModel? = unit
    private lateinit var binding: VideoFilesBinding
    private var calendarAdapter: PeriodAdapter? = null
    private var filesAdapter: FilesAdapter? = null
    private var calendarDates: List<CalendarDate> = emptyList()
    private var tagFilter: String? = null

    init {
        // Keeps the unit in args so that the Bundle constructor can recreate this fragment with
        // the same unit.
        args.putParcelable("unit", unit)
    }

    override fun createPresenter(): FilesActions = mainActivityHolder.filesActions()

    override fun createViewState(): FilesViewStateSaver = FilesViewStateSaver()

    // Drops the selected files from the list
    override fun setLoadingVisible(visible: Boolean) {
        // Only a true value does anything. The spinner is not shown here, and false leaves the
        // list and the label unchanged.
        if (view != null) {
            if (visible) {
                // The view check means onCreateView has run, so the adapter exists. For example,
                // items [A selected, B] become [B] and the label hides; if every item is selected,
                // the label shows over an empty list.
                val notSelectedFiles = filesAdapter!!.items.filter { !it.isSelected }
                if (notSelectedFiles.isEmpty()) {
                    binding.noFilesTextView.show()
                } else {
                    binding.noFilesTextView.hide()
                }
                filesAdapter?.submitItems(notSelectedFiles)
            }
        }
    }

    override fun showGroups(groups: List<VideoFilesItem>) {
        hideLoading()
        if (groups.isEmpty()) {
            binding.noFilesTextView.show()
        } else {
            binding.noFilesTextView.hide()
        }
        filesAdapter?.submitItems(groups)

        // The tag label is refreshed 300 ms later on the main looper, and updateTagLabel skips the
        // refresh if the view is gone by then.
        scheduleTagLabelUpdate()
    }

    override fun showCalendarDays(data: List<CalendarDate>) {
        calendarDates = data
        calendarAdapter?.updateDates(data)
        // The strip is reset to index 0 every time new dates arrive.
        calendarAdapter?.selectAndCenter(0)
    }

    override fun onViewStateInstanceRestored(pullToRefresh: Boolean) {
        // Nothing is restored from saved bundles, because both view-state hooks are empty. A
        // restore therefore reloads the calendar, exactly as a new instance does.
        unit?.let {
            if (view != null) {
                binding.progressBar.show()
            }
            presenter.loadDaysCalendar(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // The binding is only assigned here, which is why the callbacks check view != null before
        // they touch it.
        binding = VideoFilesBinding.inflate(inflater, container, false).apply {
            setupCalendar(calendarVideoFiles)

            filesAdapter = FilesAdapter(filesRecycler, object: ItemClickListener<VideoFilesItem> {
                override fun onItemClick(item: VideoFilesItem, v: View, position: Int) {
                    binding.progressBar.show()
                    // This needs a non-null unit; a null unit throws on the !!.
                    presenter.onFileGroupClicked(unit!!, item)
                }
            } )

            filesRecycler.layoutManager = LinearLayoutManager(filesRecycler.context)
            filesRecycler.adapter = filesAdapter
            tagsButton.text = activity!!.getString(R.string.all_tags)
            tagsButton.setOnClickListener(::onTagFilterClick)

            ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, ::applyWindowInsets)
        }

        return binding.root
    }

    override fun onNewViewStateInstance() {
        unit?.let {
            if (view != null) {
                binding.progressBar.show()
            }
            presenter.loadDaysCalendar(it)
        }
    }

    /**
     * Explicitly uses FilesView's version, since more than one supertype supplies this method.
     */
    override fun setErrorVisible(visible: Boolean) = super<FilesView>.setErrorVisible(visible)

    override fun hideLoading() {
        if (view == null) return
        binding.progressBar.hide()
    }

    override fun showEmpty() = super<FilesView>.showEmpty()

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {}

    override fun onSaveViewState(view: View, outState: Bundle) {}

    /**
     * tagFilter is remembered so that the filter screen opens with it preselected and
     * updateTagLabel can look it up.
     */
    override fun onTypeSelected(type: String) {
        tagFilter = type
        filesAdapter?.filter?.filter(type)
        scheduleTagLabelUpdate()
        presenter.onTagChanged(type)
    }

    /**
     * Hands over the adapter's currently filtered items, so the adapter must already exist.
     */
    fun requestSelectedFiles() {
        parentController?.router?.pushController(RouterTransaction.with(
            VideoFilesFragment(unit, filesAdapter!!.filteredItems))
            .pushChangeHandler(FadeChangeHandler(false))
            .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun setupCalendar(root: RecyclerView) {
        calendarAdapter = PeriodAdapter(root, object: OnDateClickListener {
            override fun onDateSelected(calendarDate: CalendarDate) {
                if (view != null) {
                    binding.progressBar.show()
                    presenter.onDateSelected(unit!!, calendarDate)
                }
            }
        })

        root.layoutManager = ItemLayoutManager(root.context)
        root.adapter = calendarAdapter

        // LinearSnapHelper snaps the nearest date to the centre after a fling or scroll.
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(root)
        root.onFlingListener = snapHelper

        root.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                val position = parent.getChildViewHolder(view).absoluteAdapterPosition
                // Only the first and last dates get extra space. For example, a width of 1000, an
                // element of 200 and a margin of 20 give 500 - 100 - 10 = 390. Position 0 receives
                // it on the right, the last position on the left, and with a single item only the
                // right side is set.
                if ((position == 0 || position == state.itemCount - 1)) {
                    val calendarWith = resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val calendarMargin = resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                    // The calculation uses integer arithmetic, and root.width is 0 until the strip
                    // has been laid out.
                    val offset = root.width / 2 - calendarWith / 2 - calendarMargin / 2
                    if (position == 0)
                        outRect.right = offset
                    else
                        outRect.left = offset
                }
            }
        })
    }

    private fun onTagFilterClick(v: View) {
        parentController?.router?.pushController(RouterTransaction.with(
            NotificationFilterFragment(this,
                NotificationFilterFragment.Mode.MODE_FILES, tagFilter))
            .pushChangeHandler(FadeChangeHandler(false))
            .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // This requires the parent layout to give constraintLayout MarginLayoutParams; any other
        // type throws ClassCastException.
        val mlp: ViewGroup.MarginLayoutParams = (v.layoutParams as ViewGroup.MarginLayoutParams)
        mlp.bottomMargin = insets.systemWindowInsetBottom
        mlp.topMargin = insets.systemWindowInsetTop
        // Returns the insets with the system window part consumed, so they are not applied again
        // below this view.
        return insets.consumeSystemWindowInsets()
    }

    private fun scheduleTagLabelUpdate() {
        // A new Handler is made on each call. Rapid calls queue several updates, and each one
        // reads the latest tagFilter.
        Handler(Looper.getMainLooper()).postDelayed(::updateTagLabel, 300)
    }

    private fun updateTagLabel() {
        view ?: return
        // A null or unmatched tagFilter finds no NotificationType, so the button falls back to the
        // "all tags" text.
        val type = NotificationType.values().firstOrNull { it.type == tagFilter }
        binding.tagsButton.text = type?.let { getTypeTitle(activity!!, it) } ?:
                activity!!.getString(R.string.all_tags)
    }
}
