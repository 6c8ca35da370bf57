/*
 * Shows a unit's video files in a list that can be narrowed by a time period and by a
 * notification-type tag. Both choices live in the activity's unitVideoViewModel, so they outlive
 * this screen and are read back when the view is built. A period change or reload asks the
 * presenter for files. The presenter's showFiles callback then fills the adapter and reapplies the
 * stored tag filter on the adapter's own data. The title and empty-state views are recomputed
 * after each of these steps.
 */
package app.video.files

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.list.ItemClickListener
import app.list.hide
import app.list.show
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.ViewStateFragment
import app.notification3.getTypeTitle
import app.notifications.ui.NotificationFilterFragment
import app.model.UnitModel
import app.model.VideoFilesItem
import app.ui.binding.VideoFilesV2Binding
import app.evrizo.AnalyticsPostEvent
import app.evrizo.RefreshEvent
import videofiles.delete.VideoFilesFragment
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.video.pelveto.files.FilesAdapter
import com.jalberix.wialon_local_1504.R

class UnitVideoFilesController(private var unit: UnitModel?) :
    ViewStateFragment<FilesView, FilesPresenter, FilesState>(),
    FilesView,
    NotificationFilterFragment.OnTypeSelectedListener,
    PeriodFragment.PeriodListener {

    /**
     * Rebuilds the controller from the Bundle that init fills under the same "unit" key.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    /**
     * Throws IllegalStateException on first use if the host activity is missing or is not a
     * MainActivity.
     */
    private val mainActivity by lazy {
        activity as? MainActivity
            ?: throw IllegalStateException("Controller is not attached to activity")
    }
    /**
     * Shared filter state: cameraFilter holds the selected tag and videoMode holds the period.
     */
    private val filterState by lazy { (activity as MainActivity).unitVideoViewModel }

    private lateinit var binding: VideoFilesV2Binding
    private var adapter: FilesAdapter? = null

    init {
        args.putParcelable("unit", unit)
    }

    override fun createViewModel(): FilesState = FilesState()

    override fun createPresenter(): FilesPresenter =
        appComponent.videoFilesPresenter()

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?,
    ): View {
        binding = VideoFilesV2Binding.inflate(inflater, container, false)
        // setupRecycler must run before anything that touches adapter; until then every adapter?.
        // call does nothing.
        setupRecycler()
        setupTitleView()
        setupListeners()
        return binding.root
    }

    /**
     * Sequence: hide the progress bar, set the empty state from the full list, submit the items,
     * then re-filter by the stored tag. The filter callback then recomputes the empty state from
     * the filtered items only.
     */
    override fun showFiles(files: List<VideoFilesItem>) {
        showEmptyState()
        updateEmptyState(files)
        adapter?.submitItems(files)
        postTitleUpdate()
        filterState.cameraFilter?.let { applyFilter(it) }
    }

    /**
     * Only hides the progress bar. It skips this when the view is gone, because binding would then
     * point at a destroyed layout.
     */
    override fun showEmptyState() {
        if (view == null) return
        binding.progressBar.hide()
    }

    override fun setLoadingVisible(visible: Boolean) {
        super.setLoadingVisible(visible)
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun getListener(): EventListener = listener

    override fun showEmpty() {
        super.showEmpty()
    }

    /**
     * The force flag is ignored, so reload and refresh both re-request files the same way for the
     * stored period.
     */
    override fun onReloadRequested(force: Boolean) {
        val u = unit ?: return
        if (view != null) binding.progressBar.show()
        presenter.onUnitPeriodChanged(u, filterState.videoMode)
    }

    override fun onRefreshRequested() {
        val u = unit ?: return
        if (view != null) binding.progressBar.show()
        presenter.onUnitPeriodChanged(u, filterState.videoMode)
    }

    /**
     * Filters the already loaded items locally and also passes the tag to the presenter.
     */
    override fun onTypeSelected(tag: String) {
        filterState.cameraFilter = tag
        applyFilter(tag)
        postTitleUpdate()
        presenter.onQueryChanged(tag)
    }

    /**
     * Tints the period icon and shows the progress bar before the presenter loads files for the
     * new period.
     */
    override fun onPeriodSelected(period: Period) {
        val u = unit ?: return
        filterState.videoMode = period
        updateFilterIcon(period)
        binding.progressBar.show()
        presenter.loadFiles(u.id, period)
        presenter.onPeriodChanged(period)
    }

    private val listener = object : EventListener {
        override fun onEvent(event: ControllerEvent) {
            when (event) {
                AnalyticsPostEvent -> showSelectedFilesDialog()
                // Unlike the period picker, this reload does not show the progress bar.
                RefreshEvent -> loadFiles()
            }
        }
    }

    private fun setupRecycler() {
        // With no unit the adapter is never created, so files can't be shown or filtered.
        val u = unit ?: return
        val recyclerView = binding.videoFiles

        val clickListener = object : ItemClickListener<VideoFilesItem> {
            override fun onItemClick(item: VideoFilesItem, view: View, position: Int) {
                binding.progressBar.show()
                presenter.onFileSelected(u, item)
            }
        }

        adapter = FilesAdapter(recyclerView, clickListener)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private fun updateFilterIcon(period: Period) {
        // The icon uses the primary tint whenever any period other than ALL is active, which marks
        // the list as narrowed.
        binding.selectPeriod.imageTintList =
            if (period != Period.ALL) {
                ContextCompat.getColorStateList(mainActivity, R.color.icon_primary)
            } else {
                ContextCompat.getColorStateList(mainActivity, R.color.icon_default)
            }
    }

    private fun setupTitleView() {
        // Finds the NotificationType whose type equals the stored filter. If no entry matches,
        // selected is null.
        val selected = filterState.cameraFilter
            .let { NotificationType.entries.find { t -> t.type == it } }

        // Falls back to the "all tags" title when no type is selected or it has no title
        val titleText = selected?.let {
            binding.selectTag.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_default))
            getTypeTitle(mainActivity, it)
        } ?: run {
            binding.selectTag.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_secondary))
            buildTitle()
        }

        binding.selectTag.text = titleText
        // Tapping the tag title opens the notification-type picker in files mode.
        binding.selectTag.setOnClickListener { showModeDialog() }
    }

    private fun updateEmptyState(files: List<VideoFilesItem>) {
        val isEmpty = files.isEmpty()
        if (isEmpty) {
            binding.divider.hide()
            binding.noVideoFiles.show()
        } else {
            binding.divider.show()
            binding.noVideoFiles.hide()
        }
    }

    /**
     * Adds the count of selectable types to the all-tags text. For example, with 20 types,
     * removing SPEED_GIS, DOWNTIME and EXPRESSION leaves "(17)".
     */
    private fun buildTitle() = mainActivity.getString(R.string.all_tags) + " (" + countNotificationTypes() + ")"

    private fun countNotificationTypes() = NotificationType.entries.filter {
        it != NotificationType.SPEED_GIS && it != NotificationType.DOWNTIME && it != NotificationType.EXPRESSION
    }.size


    private fun postTitleUpdate() {
        // Runs updateTitle on the main thread 300 ms later. It can fire after the view is
        // destroyed, which is why updateTitle checks view first.
        Handler(Looper.getMainLooper()).postDelayed({ updateTitle() }, 300)
    }

    /**
     * Uses the same title and colour rules as setupTitleView but leaves the click listener alone.
     */
    private fun updateTitle() {
        view ?: return
        val titleText = binding.selectTag

        val selected = filterState.cameraFilter.let {
            NotificationType.entries.find { t -> t.type == it }
        }

        val title = selected?.let {
            binding.selectTag.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_default))
            getTypeTitle(mainActivity, it)
        } ?: run {
            binding.selectTag.setTextColor(ContextCompat.getColor(mainActivity, R.color.text_secondary))
            buildTitle()
        }

        titleText.text = title
    }

    private fun applyFilter(cameraFilter: String) {
        // The adapter's filter reports a count, but the empty state is rebuilt from
        // adapter.filteredItems instead.
        adapter?.filter?.filter(cameraFilter) { it -> refreshEmptyState(it) }
    }

    private fun refreshEmptyState(filteredCount: Int) {
        // A missing adapter counts as an empty list, so the "no video files" view is shown.
        val items = adapter?.filteredItems.orEmpty()
        updateEmptyState(items)
    }

    private fun setupListeners() {
        updateFilterIcon(filterState.videoMode)
        // The period button opens PeriodFragment, which starts on the stored period and reports
        // back through onPeriodSelected.
        binding.selectPeriod.setOnClickListener {
            showTagDialog()
        }
    }

    private fun showTagDialog() {
        val dialog = PeriodFragment(this, filterState.videoMode)
        showDialog(dialog)
    }

    private fun showModeDialog() {
        val dialog = NotificationFilterFragment(
            this,
            NotificationFilterFragment.Mode.MODE_FILES,
            filterState.cameraFilter
        )
        showDialog(dialog)
    }

    private fun showSelectedFilesDialog() {
        val u = unit ?: return
        // The dialog receives only the items that pass the current tag filter. Without a unit or
        // adapter, nothing opens.
        val items = adapter?.filteredItems ?: return
        val dialog = VideoFilesFragment(u, items)
        showDialog(dialog)
    }

    private fun loadFiles() {
        val u = unit ?: return
        presenter.loadFiles(u.id, filterState.videoMode)
    }
}
