/*
 * Drives a report-settings screen where the user picks a template, an item, an orientation and a
 * from/to interval, then asks the presenter to build the report. The presenter pushes state back
 * through the ReportView callbacks (showReport, showServerTime, showTemplate and others). Picker
 * fragments and dialogs pushed on a router answer through the listener interfaces this class
 * implements. The current selection lives in private fields and is mirrored into the ReportState
 * view state. Server time must arrive before any interval is set, because setFromTime, setToTime
 * and pickDate dereference serverTime with !!.
 */
package app.report.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialogs.showIntervalMenu
import app.list.DateFormatter
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.main.RootController
import app.navigation.ViewStateFragment
import app.ui.binding.ReportBinding
import app.util.setParentFlag
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import java.util.Calendar

/**
 * autoRefreshArg is kept as initialArg and read only in onNewViewStateInstance: a
 * ReportSettingsUiModel pre-fills the interval and unit ids, and any other value is cast to a
 * nullable list.
 */
class ReportSettingsFragment(autoRefreshArg: Any? = null) :
    ViewStateFragment<ReportView, ReportsPresenter, ReportState>(),
    ReportView,
    RootController.ResultListener,
    TemplatePickerFragment.TemplateChangeListener,
    ItemPickerFragment.ItemSelectionListener,
    DateTimePickerDialog.OnDateTimeSetListener,
    ReportOrientationDialog.OrientationListener {

    private lateinit var binding: ReportBinding

    /**
     * Null until showServerTime or showReport supplies it; the interval setters, pickDate and the
     * week/month presets throw while it is still null.
     */
    private var serverTime: ServerTime? = null
    /**
     * Shared scratch calendar: pickStartDate/pickEndDate load a bound into it before handing it to
     * DateTimePickerDialog, and the week/month presets do their date arithmetic on it.
     */
    private var calendar = Calendar.getInstance()
    private val initialArg: Any? = autoRefreshArg
    /**
     * First element is read as a unit id and second as a group id for reloadReportData, then
     * cleared; while non-empty it also stops showReport from auto-running the report.
     */
    private var pendingValues: List<*>? = null

    /**
     * Interval bounds in epoch milliseconds, normally written through setFromTime/setToTime so
     * labels and view state stay in step; onResult and onNewViewStateInstance assign them
     * directly.
     */
    private var fromMillis: Long? = null
    private var toMillis: Long? = null
    private var orientation = ReportOrientationDialog.Companion.Orientation.PORTRAIT

    private var template: TemplateModel? = null
    private var itemType: ItemType2? = null
    private var selectedItem: ItemModel? = null
    /**
     * Once set from a ReportSettingsUiModel, showReport no longer overwrites the interval with the
     * presenter's values.
     */
    private var savedState: ReportSettingsUiModel? = null

    override fun createViewState(): ReportState = ReportState()

    override fun createPresenter(): ReportsPresenter =
        mainActivityHolder.reportsPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = ReportBinding.inflate(inflater, container, false)
        binding.moreButton.setOnClickListener { showMoreMenu() }
        binding.templateLayout.setOnClickListener { openObjectPicker() }
        binding.itemLayout.setOnClickListener { openTemplatePicker() }
        binding.orientationLayout.setOnClickListener { openOrientationPicker() }
        binding.fromDate.setOnClickListener { pickStartDate() }
        binding.fromTime.setOnClickListener { pickStartDate() }
        binding.toTime.setOnClickListener { pickEndDate() }
        binding.toDate.setOnClickListener { pickEndDate() }
        // The button has two modes: while the noData panel is shown, a click only hides it,
        // restores the label and re-enables per selection; otherwise, with template and item
        // chosen, it starts progress and requests the report. The !! on fromMillis, toMillis and
        // serverTime assume showServerTime has already run.
        binding.buildReportButton.setOnClickListener {
            when {
                binding.noData.visibility == View.VISIBLE -> {
                    val reportButton = binding.buildReportButton
                    binding.noData.hide()
                    reportButton.text = resources!!.getString(R.string.build_report)
                    setApplyEnabled(isSelectionComplete())
                }
                isSelectionComplete() -> {
                    setProgressVisible(true)
                    presenter.requestReport(
                        selectedItem!!.id, selectedItem!!.resourceId, selectedItem!!.name,
                        template!!, fromMillis!!, toMillis!!, serverTime!!,
                        nameFileTemplateChosen, orientation.label
                    )
                    // Reset so a later request carries an empty preset name unless a menu preset
                    // is picked again.
                    nameFileTemplateChosen = ""
                }
            }
        }
        setParentFlag(true)
        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        presenter.trackScreenView()
    }

    override fun showTemplateEmpty() {
        // Returns early without a view because binding is touched. Clears template and item both
        // locally and in the view state, so the button ends disabled and the disable frame covers
        // the form.
        if (view == null) return
        presenter.onTemplateChosen(null)
        selectedItem = null
        template = null
        setDisableFrameVisible(true)
        setApplyEnabled(isSelectionComplete())
        viewState?.setItem(null)
        viewState?.setTemplate(null)
        binding.templateName.text = resources?.getString(R.string.not_selected)
        binding.itemName.text = resources?.getString(R.string.not_selected)
    }

    /**
     * Notifies the presenter first, then runs the same path as a user pick from the template
     * picker.
     */
    override fun showTemplate(template: TemplateModel) {
        presenter.onTemplateChosen(template)
        onTemplateChanged(template)
    }

    override fun onViewStateInstanceRestored(isLoading: Boolean) {
        super.onViewStateInstanceRestored(isLoading)
        // Only the first two entries are read; a missing second entry counts as null. A list with
        // both of them null counts as no interval. isSilent is true only
        // when nothing was pending at all.
        val values = pendingValues?.takeUnless { it.getOrNull(0) == null && it.getOrNull(1) == null }
        // E.g. pendingValues = [5L] gives reloadReportData(5, null, isSilent = false); [null,
        // null] gives (null, null, false); no pending list gives (null, null, true).
        presenter.reloadReportData(
            values?.get(0) as Long?, values?.getOrNull(1) as Long?, isSilent = pendingValues == null)
        pendingValues = null
    }

    override fun setRestoringViewState(isLoading: Boolean) {
        super.setRestoringViewState(isLoading)
    }

    override fun setLoadingVisible(isUserVisible: Boolean) {
        super.setLoadingVisible(isUserVisible)
    }

    /**
     * Stops the spinner and shows the access-denied message.
     */
    override fun hideProgress() {
        setProgressVisible(false)
        showMessage(resources!!.getString(R.string.access_denied))
    }

    /**
     * Turns the spinner off but shows the noData panel and relabels the button, enabling it, so
     * the next click takes the first branch of the button listener.
     */
    override fun showProgress() {
        if (view == null) return
        setProgressVisible(false)
        binding.noData.show()
        binding.buildReportButton.text = resources!!.getString(R.string.build_report_again)
        setApplyEnabled(true)
    }

    override fun showSuccess() {
        setProgressVisible(true)
    }

    override fun showCancel() {
        setProgressVisible(false)
    }

    override fun showEmptyState() {
        super.showEmptyState()
    }

    /**
     * The presenter's auto-refresh is switched on only for portrait and off for landscape.
     */
    override fun onOrientationChanged(currentType: ReportOrientationDialog.Companion.Orientation) {
        if (view == null) return
        binding.orientationValue.setText(
            if (currentType == ReportOrientationDialog.Companion.Orientation.LANDSCAPE)
                R.string.reports_orientation_landscape
            else
                R.string.reports_orientation_portrait
        )
        orientation = currentType
        viewState?.setOrientation(currentType)
        presenter.setAutoRefresh(currentType == ReportOrientationDialog.Companion.Orientation.PORTRAIT)
    }

    /**
     * Maps a label back to an orientation: only an exact match with the LANDSCAPE label gives
     * landscape, any other string gives portrait. Unlike onOrientationChanged, it leaves
     * auto-refresh untouched.
     */
    override fun showFileName(reportOrientationValue: String) {
        if (view == null) return
        orientation = if (reportOrientationValue ==
                ReportOrientationDialog.Companion.Orientation.LANDSCAPE.label)
            ReportOrientationDialog.Companion.Orientation.LANDSCAPE
        else
            ReportOrientationDialog.Companion.Orientation.PORTRAIT
        binding.orientationValue.setText(
            if (orientation == ReportOrientationDialog.Companion.Orientation.LANDSCAPE)
                R.string.reports_orientation_landscape
            else
                R.string.reports_orientation_portrait
        )
        viewState?.setOrientation(orientation)
    }

    /**
     * Forwards the path to presenter.onError and stops the spinner.
     */
    override fun showMessage2(filePath: String) {
        presenter.onError(filePath)
        setProgressVisible(false)
    }

    override fun showItem(itemModel: ItemModel) {
        onItemSelected(itemModel)
    }

    /**
     * Reapplies the current bounds, or the server time when a bound is unset, with showTime false.
     * From is truncated to 00:00:00.000 and to is extended to 23:59:59.999 of that day in the
     * server zone, so a first call with no bounds selects the whole current server day.
     */
    override fun showServerTime(time: ServerTime) {
        this.serverTime = time
        calendar.timeZone = time.timeZone
        viewState?.setServerTime(time)
        if (fromMillis == null) {
            setFromTime(time.timeInMs, false)
        } else {
            setFromTime(fromMillis!!, false)
        }
        if (toMillis == null) {
            setToTime(time.timeInMs, false)
        } else {
            setToTime(toMillis!!, false)
        }
    }

    /**
     * Resets only the item label and title; selectedItem and the icon are left as they were. Any
     * ItemType2 value other than the four listed throws.
     */
    override fun showItemType(itemType: ItemType2) {
        if (view == null) return
        binding.itemName.text = resources?.getString(R.string.not_selected)
        binding.itemTypeTitle.text = when (itemType) {
            ItemType2.UNITS -> resources?.getString(R.string.reports_object)
            ItemType2.GROUPS -> resources?.getString(R.string.group)
            ItemType2.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType2.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
    }

    /**
     * A ReportSettingsUiModel sets the bounds without refreshing their labels. Any other value is
     * cast to a nullable list, so a non-list throws ClassCastException.
     */
    override fun onResult(data: Any?) {
        if (data is ReportSettingsUiModel) {
            savedState = data
            pendingValues = data.unitIds
            fromMillis = data.fromInMs
            toMillis = data.toInMs
        } else {
            pendingValues = data as List<*>?
        }
    }

    override fun showReport(
        template: TemplateModel?,
        item: ItemModel?,
        fromMillis: Long?,
        toMillis: Long?,
        serverTime: ServerTime?,
        isReport: Boolean,
        orientation: ReportOrientationDialog.Companion.Orientation?
    ) {
        // Each non-null argument overwrites the matching field; a null argument leaves the current
        // value in place.
        if (view == null) return

        if (template != null) {
            this.template = template
            itemType = template.itemType
            binding.templateName.text = template.name
            setDisableFrameVisible(false)
        }

        if (item != null) {
            selectedItem = item
            binding.itemName.text = item.name
            bindItemType(item.itemType)
        }

        if (serverTime != null) {
            this.serverTime = serverTime
        }
        if (orientation != null) {
            this.orientation = orientation
            binding.orientationValue.setText(
                if (orientation == ReportOrientationDialog.Companion.Orientation.LANDSCAPE)
                    R.string.reports_orientation_landscape
                else
                    R.string.reports_orientation_portrait
            )
        }

        // With showTime true the presenter's exact times are kept; skipped entirely once
        // savedState exists.
        if (savedState == null) {
            fromMillis?.let { setFromTime(it, true) }
            toMillis?.let { setToTime(it, true) }
        }

        setApplyEnabled(isSelectionComplete())

        // Called even when template is null.
        presenter.onTemplateChosen(template)

        // Auto-runs only when the presenter flags a report and no pending ids are still waiting to
        // be reloaded.
        if (isReport) {
            if (pendingValues.isNullOrEmpty()) runReport()
        }
    }

    override fun onItemSelected(currentItem: ItemModel, restoreId: Boolean) {
        if (view == null) return
        selectedItem = currentItem
        binding.itemName.text = currentItem.name
        viewState?.setItem(currentItem)
        // restoreId true additionally tells the presenter to cancel.
        if (restoreId) presenter.onCancel()

        setApplyEnabled(isSelectionComplete())
    }

    override fun onTemplateChanged(currentTemplate: TemplateModel, restoreId: Boolean) {
        if (view == null) return
        val prevTemplate = template
        template = currentTemplate
        binding.templateName.text = currentTemplate.name
        viewState?.setTemplate(currentTemplate)

        // The item is cleared only when the template id changes and its item type differs.
        // Switching between templates of the same type keeps the chosen item. For a first
        // template, prevTemplate?.itemType is null, so the item is reset unless the new type is
        // also null.
        if (prevTemplate == null || prevTemplate.id != currentTemplate.id) {
            if (prevTemplate?.itemType != currentTemplate.itemType) {
                itemType = currentTemplate.itemType
                binding.itemName.text = resources?.getString(R.string.not_selected)
                bindItemType(itemType)
                selectedItem = null
            }
        }

        setDisableFrameVisible(false)
        setApplyEnabled(isSelectionComplete())
        // selectedItem may be null here, for example right after the reset above.
        presenter.prepareReport(currentTemplate, selectedItem, restoreId)
    }

    /**
     * A from later than to drags to along: to = 10:00 and a new from of 12:00 make to 12:00 as
     * well. A to earlier than from is not corrected here. showTime true keeps the exact picked
     * time before the presenter refreshes.
     */
    override fun onDateTimeSet(isFrom: Boolean, date: Long) {
        if (isFrom) {
            setFromTime(date, true)
            if (toMillis != null && toMillis!! < date) {
                setToTime(date, true)
            }
        } else {
            setToTime(date, true)
        }
        presenter.onRefresh()
    }

    /**
     * Progress and the button are mutually exclusive: showing progress disables the button and
     * marks the view state ready, and hiding it re-enables the button and marks it idle.
     */
    fun setProgressVisible(visible: Boolean) {
        setViewsVisible(visible, binding.reportProgressBar)
        setApplyEnabled(!visible)
        val state = viewState
        if (visible) state?.setStateReady() else state?.setStateIdle()
    }

    /**
     * No picker opens while the bound is still null.
     */
    private fun pickStartDate() {
        fromMillis?.let {
            calendar.timeInMillis = it
            pickDate(true)
        }
    }

    private fun pickEndDate() {
        toMillis?.let {
            calendar.timeInMillis = it
            pickDate(false)
        }
    }

    /**
     * Pushes TemplatePickerFragment on the parent's router with the current template and item,
     * passing this as its TemplateChangeListener.
     */
    private fun openObjectPicker() {
        parentController?.router?.pushController(
            RouterTransaction
                .with(TemplatePickerFragment(template, selectedItem, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Pushes ItemPickerFragment on the parent's router, passing this as its ItemSelectionListener.
     */
    private fun openTemplatePicker() {
        parentController?.router?.pushController(
            RouterTransaction
                .with(ItemPickerFragment(selectedItem, template, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Uses this controller's own router, not the parent's like the other pickers.
     */
    private fun openOrientationPicker() {
        router.pushController(
            RouterTransaction
                .with(ReportOrientationDialog(orientation, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Both template and item are required; the interval is not checked here.
     */
    private fun isSelectionComplete(): Boolean {
        return selectedItem != null && template != null
    }

    private fun setApplyEnabled(enabled: Boolean) {
        if (view == null) return
        binding.buildReportButton.isEnabled = enabled
        // A disabled button is drawn at half opacity.
        binding.buildReportButton.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * Groups reuse the units icon and geofence groups reuse the geofences icon; null or any other
     * type throws.
     */
    private fun bindItemType(type: ItemType2?) {
        if (view == null) return
        val tv = binding.itemTypeTitle
        val iv = binding.itemTypeIcon
        when (type) {
            ItemType2.UNITS -> {
                tv.text = resources?.getString(R.string.reports_object)
                iv.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }
            ItemType2.GROUPS -> {
                tv.text = resources?.getString(R.string.group)
                iv.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }
            ItemType2.GEOFENCES -> {
                tv.text = resources?.getString(R.string.geofences)
                iv.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }
            ItemType2.GEOFENCES_GROUPS -> {
                tv.text = resources?.getString(R.string.geofences_groups)
                iv.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }
            else -> throw IllegalArgumentException("Invalid ItemType = $type")
        }
    }

    private fun setDisableFrameVisible(isVisible: Boolean) {
        setViewsVisible(isVisible, binding.disableFrame)
    }

    /**
     * Unlike the button path, this does not check that the selection is complete before asking the
     * presenter.
     */
    fun runReport() {
        setProgressVisible(true)
        presenter.onReportRequested()
    }

    /**
     * Interprets the instant in the server zone. E.g. 14:30 server time with showTime false
     * becomes 00:00:00.000 of that server day. The result feeds fromMillis, both labels and the
     * view state. view!! throws if called while detached.
     */
    fun setFromTime(fromTimeInMs: Long, showTime: Boolean) {
        val st = serverTime!!
        val cal = Calendar.getInstance(st.timeZone)
        cal.timeInMillis = fromTimeInMs
        if (!showTime) {
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
        }
        fromMillis = cal.timeInMillis

        val ctx = view!!.context
        binding.fromDate.text = DateFormatter.formatDateTime(ctx, cal.timeInMillis, st.timeZone)
        binding.fromTime.text = " | " + DateFormatter.formatTime(ctx, cal.timeInMillis, st.timeZone)
        viewState?.setIntervalFrom(cal.timeInMillis)
    }

    /**
     * Mirror of setFromTime: with showTime false, 14:30 becomes 23:59:59.999 of the same server
     * day, making the interval inclusive of the whole day.
     */
    fun setToTime(toTimeInMs: Long, showTime: Boolean) {
        val st = serverTime!!
        val cal = Calendar.getInstance(st.timeZone)
        cal.timeInMillis = toTimeInMs
        if (!showTime) {
            cal.set(Calendar.HOUR_OF_DAY, 23)
            cal.set(Calendar.MINUTE, 59)
            cal.set(Calendar.SECOND, 59)
            cal.set(Calendar.MILLISECOND, 999)
        }
        toMillis = cal.timeInMillis

        val ctx = view!!.context
        binding.toDate.text = DateFormatter.formatDateTime(ctx, cal.timeInMillis, st.timeZone)
        binding.toTime.text = " | " + DateFormatter.formatTime(ctx, cal.timeInMillis, st.timeZone)
        viewState?.setIntervalTo(cal.timeInMillis)
    }

    /**
     * Opening the picker drops any preset name, so a manually edited interval is requested with an
     * empty name.
     */
    private fun pickDate(isFrom: Boolean) {
        nameFileTemplateChosen = ""
        // Picker bounds are shifted by the difference between device and server time zones
        val deviceOffset = Calendar.getInstance().timeZone.rawOffset
        val serverOffset = serverTime!!.timeZone
        // rawOffset ignores daylight saving. E.g. device UTC+3 (10800000) and server UTC+1
        // (3600000) give 7200000, moving each bound two hours earlier.
        val offsetDiff = deviceOffset - serverOffset.rawOffset
        val minDate: Long?
        val maxDate: Long?
        if (isFrom) {
            minDate = null
            maxDate = if (toMillis != null) serverTime!!.timeInMs - offsetDiff else null
        } else {
            minDate = fromMillis?.minus(offsetDiff)
            maxDate = serverTime!!.timeInMs - offsetDiff
        }
        router.pushController(
            RouterTransaction.with(
                DateTimePickerDialog(calendar, isFrom, minDate, maxDate, this)
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Preset name sent with requestReport and onFileUriChosen; an empty string means no preset.
     */
    private var nameFileTemplateChosen = ""

    private fun showMoreMenu() {
        // today and yesterday silently do nothing without server time, while week and month throw.
        // Each preset writes both bounds with showTime false, so they span whole days.
        showIntervalMenu(binding.moreButton) { item ->
            when (item.itemId) {
                R.id.today -> {
                    nameFileTemplateChosen = "today"
                    serverTime?.let {
                        setFromTime(it.timeInMs, false)
                        setToTime(it.timeInMs, false)
                    }
                }
                R.id.week -> {
                    nameFileTemplateChosen = "week"
                    val st = serverTime!!
                    calendar.timeZone = st.timeZone
                    calendar.timeInMillis = st.timeInMs
                    // Moves to Monday of the calendar's current week, then one day back to Sunday
                    // as the end. With Monday-first weeks, a server Wednesday on day 15 gives
                    // Monday 13 and Sunday 12 as the end. Six more days back gives Monday 6 as the
                    // start.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                    calendar.add(Calendar.DAY_OF_WEEK, -1)
                    setToTime(calendar.timeInMillis, false)
                    calendar.add(Calendar.DAY_OF_WEEK, -6)
                    setFromTime(calendar.timeInMillis, false)
                }
                R.id.month -> {
                    nameFileTemplateChosen = "month"
                    val st = serverTime!!
                    calendar.timeZone = st.timeZone
                    calendar.timeInMillis = st.timeInMs
                    // Goes to the previous month first. Setting day 1 afterwards makes a clamped
                    // day (such as 31 into a 30-day month) irrelevant. The end is that month's
                    // last day, found with getActualMaximum.
                    calendar.add(Calendar.MONTH, -1)
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    setFromTime(calendar.timeInMillis, false)
                    calendar.set(
                        Calendar.DAY_OF_MONTH,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                    )
                    setToTime(calendar.timeInMillis, false)
                }
                R.id.yesterday -> {
                    nameFileTemplateChosen = "yesterday"
                    serverTime?.let {
                        // 86400000 ms is 24 hours; the setters then widen it to the whole previous
                        // server day.
                        setFromTime(it.timeInMs - 86400000L, false)
                        setToTime(it.timeInMs - 86400000L, false)
                    }
                }
                else -> {}
            }
            // Called for every menu click, even an unrecognised one, with whatever name is
            // current; returning true consumes the click.
            presenter.onFileUriChosen(nameFileTemplateChosen)
            true
        }
    }

    override fun onNewViewStateInstance() {
        // Same argument handling as onResult, applied to the constructor argument on a fresh view
        // state.
        when (initialArg) {
            is ReportSettingsUiModel -> {
                savedState = initialArg
                pendingValues = initialArg.unitIds
                fromMillis = initialArg.fromInMs
                toMillis = initialArg.toInMs
            }
            else -> pendingValues = initialArg as List<*>?
        }
        // Same filter as onViewStateInstanceRestored: a list whose first two entries are both null
        // counts as no ids.
        val values = pendingValues?.takeUnless { it.getOrNull(0) == null && it.getOrNull(1) == null }
        if (values != null) {
            presenter.reloadReportData(values[0] as Long?, values.getOrNull(1) as Long?)
            pendingValues = null
        } else {
            // Without ids, the selected item decides: one with itemIds is sent as a group id,
            // otherwise as a unit id. With no selected item, both are null.
            val unitId = if (selectedItem?.itemIds == null) selectedItem?.id else null
            val groupId = if (selectedItem?.itemIds != null) selectedItem?.id else null
            presenter.reloadReportData(unitId, groupId)
            pendingValues = null
        }
    }
}
