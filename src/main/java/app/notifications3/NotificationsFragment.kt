/*
 * Shows the user's notification templates in a searchable list, supports swipe-to-delete and
 * multi-select deletion, and keeps a parent host informed of the selection state. On attach,
 * reloadTemplates shows progress and asks the presenter to load. The presenter answers through
 * setTemplates, which hands the list to the adapter, sets the search hint and the empty hint, and
 * hides progress. The host drives selection mode by sending ViewEvents to receive. The adapter
 * reports counts and enable/disable events back through host.receive. The adapter keeps the full
 * list, the filtered list that row positions index into, and the selected ids, and checkCanEdit
 * decides from each template's JSON conditions whether the editor may open it.
 */
package app.notifications3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.AlertDialogBuilder
import app.handlers.DeselectAllNotifications
import app.handlers.OpenNotificationsTypeDialog
import app.handlers.CancelSelection
import app.handlers.ExitSelectionMode
import app.handlers.DisableSelectForDeletion
import app.handlers.EnableSelectForDeletion
import app.handlers.EnableDeleteSelected
import app.handlers.DisableDeleteSelected
import app.handlers.Receiver
import app.handlers.NewDataReceived
import app.handlers.DeleteNotifications
import app.handlers.SelectAllNotifications
import app.handlers.SelectedCountEvent
import app.handlers.StartNotificationsSelection
import app.handlers.ViewEvent
import app.list.SwipeBackgroundDecorator
import app.list.Swipeable
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.navigation.BaseMvpFragment
import app.navigation.dispatchEvent
import app.navigation.showMessage
import app.notification.ui.ParameterNotificationHelper
import app.notifications5.NewNotificationFlow
import app.notifications5.NotificationsFragment as NotificationsHostController
import app.notifications5.NotificationsFragment.OnNavigateToNotificationFlowController as NavigateToNotificationFlow
import speed.SpeedControlJsonUtils
import app.ui.binding.NotificationTemplateItemBinding
import app.ui.binding.NotificationTemplatesBinding
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.support.views.SearchBarView
import com.jalberix.wialon_local_1504.R

/**
 * Acts both as the presenter's view and as a Receiver of ViewEvents sent by the parent host.
 */
class NotificationsFragment: BaseMvpFragment<NotificationsView, NotificationsPresenter>(), NotificationsView,
    Receiver {

    companion object

    /**
     * When true, each bind shows the deletion checkbox instead of the enable switch, and a row
     * click toggles that checkbox instead of opening the editor.
     */
    private var selectionMode = false
    private lateinit var binding: NotificationTemplatesBinding
    /**
     * Resolved on first use and then cached; it is null when parentController is not the
     * notifications host, and every host?.receive call is then skipped.
     */
    private val host by lazy { findHost(this) }
    private val adapter = NotificationsAdapter()

    /**
     * Read by every row bind to decide whether the enable switch shows and whether a click may
     * open the editor.
     */
    private var editable = true
    /**
     * Passed to each template's getMessage when its hint text is built; setGeoFences keeps only
     * non-empty lists here.
     */
    private var geoFences: List<GeoFenceDomainEntity> = emptyList()
    private var geoFenceGroups: List<GeoFencesGroup> = emptyList()

    private fun findHost(fragment: NotificationsFragment): NotificationsHostController? {
        return fragment.parentController as? NotificationsHostController
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Must be assigned before the two setup calls, because both read binding.
        binding = NotificationTemplatesBinding.inflate(inflater, container, false)
        setupRecyclerView()
        setupSearchBar()
        return binding.root
    }

    private fun setupSearchBar() {
        with(binding.searchBar) {
            setMinItemsToShow(15)
            setOnSearchQueryListener(object : SearchBarView.SearchQueryListener {
                override fun onQueryChanged(query: String) {
                    adapter.setQuery(query)
                }
            })
        }
    }

    /**
     * Runs on every attach, so coming back to this screen fetches the templates again.
     */
    override fun onViewAttached(view: View) {
        reloadTemplates()
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable
        // A full rebind is needed because editable is read inside each row's bind.
        adapter.notifyDataSetChanged()
    }

    override fun setTemplateEnabled(id: Long, enabled: Boolean) {
        adapter.updateTemplateEnabled(id, enabled)
    }

    override fun createPresenter(): NotificationTemplatesListPresenter {
        return mainActivityHolder.notificationTemplatesListPresenter()
    }

    private fun reloadTemplates() {
        showProgress()
        presenter.loadTemplates()
    }

    /**
     * The getView() guard makes calls that arrive while the fragment has no view do nothing.
     */
    private fun hideNoTemplatesView() {
        if (getView() == null) {
            return
        }

        binding.hint.visibility = View.GONE
    }

    private fun hideNoResultsView() {
        if (getView() == null) {
            return
        }

        binding.searchHint.visibility = View.GONE
    }

    /**
     * Progress stays visible until setTemplates hides it once the presenter answers.
     */
    fun showProgress() {
        if (getView() == null) {
            return
        }

        setViewsVisible(
            visible = true,
            binding.progressBar
        )
    }

    private fun hideProgress() {
        if (getView() == null) {
            return
        }

        setViewsVisible(
            visible = false,
            binding.progressBar
        )
    }

    /**
     * The when has no else branch, so any ViewEvent not listed here is ignored.
     */
    override fun receive(event: ViewEvent) {
        when (event) {
            NewDataReceived -> {
                reloadTemplates()
            }
            StartNotificationsSelection -> {
                // Rebinding all rows replaces each enable switch with the selection checkbox.
                selectionMode = true
                adapter.notifyDataSetChanged()
                hideKeyboardIfNotFocused(binding.root)
            }
            CancelSelection -> {
                selectionMode = false
                // clearSelection also sends a zero count and DisableDeleteSelected to the host,
                // and its rebind hides the checkboxes because selectionMode is already false.
                adapter.clearSelection()
                hideKeyboardIfNotFocused(binding.root)
            }
            SelectAllNotifications -> {
                // Selects only the rows that match the current search, not templates hidden by it.
                adapter.selectAll()
            }
            DeselectAllNotifications -> {
                adapter.clearSelection()
            }
            DeleteNotifications -> {
                adapter.deleteSelected()
            }
            OpenNotificationsTypeDialog -> {
                // Only clears the search field and hides the keyboard; no reload is started here.
                resetSearchBar()
            }
        }
    }

    /**
     * The template count is formatted into the search hint, so 12 templates fill the string
     * resource's placeholder with 12. An empty list shows the no-templates hint, and progress is
     * hidden in both cases.
     */
    override fun setTemplates(templates: List<NotificationTemplate2>) {
        binding.searchBar.setItemsCount(templates.size)
        val hint = getStringOrEmpty(R.string.search_among_notifications).format(templates.size)
        binding.searchBar.setSearchFieldHint(hint)
        adapter.setTemplates(templates)
        if (templates.isNotEmpty()) {
            hideNoTemplatesView()
        } else {
            showNoTemplatesView()
        }
        hideProgress()
    }

    private fun resetSearchBar() {
        binding.searchBar.clearSearch()
        hideKeyboardIfShown()
    }

    /**
     * The swipe helper is attached only if the fragment has an activity when this runs, and the
     * adapter is passed to the decorator as its Swipeable.
     */
    private fun setupRecyclerView() {
        binding.notificationTemplates.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = this@NotificationsFragment.adapter
        }.let { recyclerView ->
            activity?.also {
                val swipeHandler = SwipeBackgroundDecorator(
                    it,
                    adapter,
                    R.color.background_critical,
                    R.drawable.ic_notification_delete
                )
                val itemTouchHelper = ItemTouchHelper(swipeHandler)
                itemTouchHelper.attachToRecyclerView(recyclerView)
            }
            // Only the start of a drag hides the keyboard; settling and idle states are ignored.
            recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        hideKeyboardIfNotFocused(recyclerView)
                    }
                }
            })
        }
    }

    /**
     * Keeps allTemplates, the filteredTemplates that row positions refer to, and selectedIds.
     * Selection is kept by template id, so it survives filtering and view recycling.
     */
    private inner class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.TemplateViewHolder>(),
        Swipeable {
        /**
         * After filtering, the host learns whether select-for-deletion is possible. It is disabled
         * when a non-empty query matches nothing, even though templates exist.
         */
        fun setTemplates(templates: List<NotificationTemplate2>) {
            allTemplates.clear()
            allTemplates.addAll(templates)
            applyFilter()
            notifyDataSetChanged()
            val eventToSend = if (filteredTemplates.isEmpty()) {
                DisableSelectForDeletion
            } else {
                EnableSelectForDeletion
            }
            host?.receive(eventToSend)
        }

        fun setQuery(query: String) {
            // The query is stored as typed; trimming and case folding happen in applyFilter.
            this.query = query
            applyFilter()
        }

        private inner class TemplateViewHolder(
            private val binding: NotificationTemplateItemBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            private fun bindIcon(template: NotificationTemplate2) {
                val iconRes = iconFor(template)
                binding.notificationTypeIcon.setImageDrawable(activity?.getDrawable(iconRes))
            }

            /**
             * Called again on every rebind, so every listener is set again here for the current
             * template rather than kept from a recycled row.
             */
            fun bind(template: NotificationTemplate2) {
                bindIcon(template)
                binding.notificationTemplateName.text = template.name

                val hintTextView = binding.notificationTemplateHint
                val hint = template.getMessage(hintTextView.context, this@NotificationsFragment.geoFences, this@NotificationsFragment.geoFenceGroups)
                // The hint shows only for templates the editor can open and that produce text; the
                // text is still set when the hint is hidden.
                val showHint = checkCanEdit(template) && hint.isNotEmpty()
                setViewsVisible(showHint, hintTextView)
                hintTextView.text = hint

                binding.enableNotification.apply {
                    setViewsVisible(this@NotificationsFragment.editable, this)
                    // bit 0x2 of the flags marks a disabled template
                    isChecked = (template.flags and 0x2) != 0x2
                    // isChecked is read inside the listener, so it is the switch's state after the
                    // tap. The template's flags change only when setTemplateEnabled is later
                    // called.
                    setOnClickListener {
                        presenter.toggleTemplateEnabled(template, isChecked)
                    }
                }

                binding.root.setOnClickListener {
                    // Flipping the checkbox fires the change listener set below, which updates
                    // selectedIds and the host counts.
                    if (selectionMode) {
                        binding.selectForDeletion.also {
                            it.isChecked = !it.isChecked
                        }
                        return@setOnClickListener
                    }

                    hideKeyboardIfNotFocused(binding.root)

                    // Both conditions must hold: the screen is editable and checkCanEdit accepts
                    // the template type. Otherwise a message says it cannot be edited.
                    if (checkCanEdit(template) && editable) {
                        activity.dispatchEvent(
                            NavigateToNotificationFlow(template)
                        )
                    } else {
                        activity.showMessage(
                            getStringOrEmpty(R.string.alert_notification_template_cannot_be_edited)
                        )
                    }
                }
                if (selectionMode) {
                    binding.enableNotification.hide()
                    binding.selectForDeletion.apply {
                        // The listener is removed before isChecked is restored, so restoring a
                        // recycled row's state does not add or remove ids as if the user had
                        // tapped.
                        setOnCheckedChangeListener(null)
                        show()
                        isChecked = selectedIds.contains(template.id)
                        setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                selectedIds.add(template.id)
                            } else {
                                selectedIds.remove(template.id)
                            }
                            updateSelectionCount()
                            updateSelectionState()
                        }
                    }
                } else {
                    // Outside selection mode the checkbox is hidden but still synced to
                    // selectedIds, with no listener attached.
                    setViewsVisible(this@NotificationsFragment.editable, binding.enableNotification)
                    binding.selectForDeletion.apply {
                        hide()
                        setOnCheckedChangeListener(null)
                        isChecked = selectedIds.contains(template.id)
                    }
                }
            }
        }

        /**
         * Must be rebuilt by applyFilter whenever allTemplates or the query changes, since
         * onBindViewHolder, onSwiped and updateTemplateEnabled all index into it.
         */
        private val filteredTemplates: MutableList<NotificationTemplate2> = mutableListOf()
        private val allTemplates: MutableList<NotificationTemplate2> = mutableListOf()
        private val selectedIds = mutableSetOf<Long>()

        private var query: String = ""

        /**
         * Case-insensitive substring match on the name after trimming the query. For example, the
         * query "  Speed " matches "Overspeed alert". The no-results hint shows only when
         * templates exist but none match; an empty account gets the no-templates hint instead.
         */
        private fun applyFilter() {
            val query = query.trim()
            filteredTemplates.clear()
            if (query.isEmpty()) {
                filteredTemplates.addAll(allTemplates)
            } else {
                filteredTemplates.addAll(allTemplates.filter { it.name.lowercase().contains(query.lowercase()) })
            }

            if (filteredTemplates.isEmpty() && allTemplates.isNotEmpty()) {
                showNoResultsView()
            } else {
                hideNoResultsView()
            }

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val binding = NotificationTemplateItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return TemplateViewHolder(binding)
        }

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            holder.bind(filteredTemplates[position])
        }

        override fun getItemCount(): Int {
            return filteredTemplates.size
        }

        /**
         * Asks for confirmation before deleting. Confirming deletes the template at this position
         * in filteredTemplates. The dismiss listener rebinds that row, so a swiped row that was
         * not deleted is drawn back in place.
         */
        override fun onSwiped(position: Int) {
            activity?.also {
                AlertDialogBuilder(it)
                    .setMessage(getStringOrEmpty(R.string.question_delete_notification))
                    .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ ->

                    }
                    .setPositiveButton(getStringOrEmpty(R.string.delete)) { _, _ ->
                        deleteTemplate(filteredTemplates[position])
                    }
                    .setOnDismissListener {
                        notifyItemChanged(position)
                    }.show()
            }
        }

        /**
         * Asks the presenter to delete and removes the row from both lists at once, without
         * waiting for a result. Selection counts are sent again only if the deleted id was
         * selected. When the last template goes, the host is told to leave selection mode if it is
         * active, and select-for-deletion is disabled.
         */
        private fun deleteTemplate(template: NotificationTemplate2) {
            presenter.deleteTemplates(listOf(template))
            allTemplates.removeAll { it.id == template.id }
            filteredTemplates.removeAll { it.id == template.id }
            if (selectedIds.remove(template.id)) {
                updateSelectionCount()
                updateSelectionState()
            }
            notifyDataSetChanged()
            if (allTemplates.isEmpty()) {
                showNoTemplatesView()
                if (selectionMode) {
                    host?.receive(ExitSelectionMode)
                }
                host?.receive(DisableSelectForDeletion)
            }
        }

        fun selectAll() {
            selectedIds.clear()
            selectedIds.addAll(filteredTemplates.map { it.id })
            updateSelectionCount()
            updateSelectionState()
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedIds.clear()
            updateSelectionCount()
            updateSelectionState()
            notifyDataSetChanged()
        }

        /**
         * Sends all selected templates, including ones hidden by the query, to the presenter in
         * one call, then empties the selection.
         */
        fun deleteSelected() {
            val templatesToDelete = allTemplates.filter {
                selectedIds.contains(it.id)
            }
            presenter.deleteTemplates(templatesToDelete)
            allTemplates.removeAll { selectedIds.contains(it.id) }
            filteredTemplates.removeAll { selectedIds.contains(it.id) }
            // Cleared only after both removals, because both filters read selectedIds.
            selectedIds.clear()
            notifyDataSetChanged()
            if (allTemplates.isEmpty()) {
                showNoTemplatesView()
                host?.receive(DisableSelectForDeletion)
            }
        }

        private fun updateSelectionCount() {
            host?.receive(SelectedCountEvent(selectedIds.size))
        }

        /**
         * The delete action is enabled only while at least one id is selected.
         */
        private fun updateSelectionState() {
            host?.receive(
                if (selectedIds.size != 0) EnableDeleteSelected
                else DisableDeleteSelected
            )
        }

        /**
         * Searches only filteredTemplates. The entries are the same objects as in allTemplates, so
         * a found template's flag change applies to both, but a template hidden by the search is
         * left unchanged. Example: flags 0b0110 become 0b0100 when enabled and stay 0b0110 when
         * disabled.
         */
        fun updateTemplateEnabled(id: Long, enabled: Boolean) {
            val foundItemPos = filteredTemplates.indexOfFirst { it.id == id }
            if (foundItemPos >= 0) {
                filteredTemplates[foundItemPos].also {
                    it.flags = if (enabled) {
                        it.flags and 0x2.inv()
                    } else {
                        it.flags or 0x2
                    }
                }
                notifyItemChanged(foundItemPos)
            }
        }

    }

    /**
     * Empty lists do not replace earlier ones, so the last non-empty values remain in use. The
     * rebind redraws the hints built from them.
     */
    override fun setGeoFences(
        geoFences: List<GeoFenceDomainEntity>,
        geoFenceGroups: List<GeoFencesGroup>
    ) {
        if (geoFences.isNotEmpty()) {
            this.geoFences = geoFences
        }

        if (geoFenceGroups.isNotEmpty()) {
            this.geoFenceGroups = geoFenceGroups
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Returns false when there is no control type, for parameter-in-message with a nonzero "kind",
     * and for speed with "min_idle_time". An expression passes only when the new flow is enabled
     * and the checks below pass. Anything left must also pass isAlarmTemplate. For example,
     * PARAMETER_IN_MESSAGE with controlParameters {"kind":1} gives false.
     */
    private fun checkCanEdit(template: NotificationTemplate2): Boolean {
        if (template.controlType == null) {
            return false
        }

        if (template.controlType == NotificationType.PARAMETER_IN_MESSAGE) {
            // An empty string or the literal text "null" counts as no conditions, so the kind
            // check passes.
            val conditions = if (template.controlParameters.isEmpty() || template.controlParameters == "null") {
                JsonObject()
            } else {
                JsonParser.parseString(template.controlParameters).asJsonObject
            }

            if (conditions.has("kind") && conditions.get("kind").asInt != 0) {
                return false
            }
        }

        if (template.controlType == NotificationType.SPEED) {
            val conditions = if (template.controlParameters.isEmpty() || template.controlParameters == "null") {
                JsonObject()
            } else {
                JsonParser.parseString(template.controlParameters).asJsonObject
            }

            if (conditions.has("min_idle_time")) {
                return false
            }
        }

        if (template.controlType == NotificationType.EXPRESSION) {
            if (!NewNotificationFlow.isNewFlowEnabled()) {
                return false
            }
            if (!template.hasMatchingConditions()) {
                return false
            }

            if (!hasValidParameterStateChange(template)) {
                return false
            }

            if (!hasValidSpeedRange(template)) {
                return false
            }
        }

        return isAlarmTemplate(template)
    }

    /**
     * A null expression fails, and an expression without the parameter-state-change key passes.
     * With that key, the extracted condition must exist and have "kind" absent or equal to 0.
     */
    private fun hasValidParameterStateChange(template: NotificationTemplate2): Boolean {
        val expression = template.expression ?: return false

        if (!expression.contains(NotificationEventType.PARAMETER_STATE_CHANGE.key)) {
            return true
        }

        val conditionsJson = ParameterNotificationHelper.extractParameterCondition(template.conditions)
        if (conditionsJson.isNullOrEmpty() || conditionsJson == "null") {
            return false
        }

        val conditions = JsonParser.parseString(conditionsJson).asJsonObject
        return !conditions.has("kind") || conditions.get("kind").asInt == 0
    }

    /**
     * Same pattern as the parameter check: with the custom-range speed key, the exceeded condition
     * must exist and must lack "min_idle_time".
     */
    private fun hasValidSpeedRange(template: NotificationTemplate2): Boolean {
        val expression = template.expression ?: return false

        if (!expression.contains(NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key)) {
            return true
        }

        val conditionsJson = SpeedControlJsonUtils.extractExceededCondition(template.conditions)
        if (conditionsJson.isNullOrEmpty() || conditionsJson == "null") {
            return false
        }

        val conditions = JsonParser.parseString(conditionsJson).asJsonObject
        return !conditions.has("min_idle_time")
    }

    private fun showNoTemplatesView() {
        if (getView() == null) {
            return
        }

        binding.hint.visibility = View.VISIBLE
    }

    private fun showNoResultsView() {
        if (getView() == null) {
            return
        }

        binding.searchHint.visibility = View.VISIBLE
    }

    /**
     * This override and the next two only delegate to the base implementation.
     */
    override fun setLoadingVisible(visible: Boolean) {
        super.setLoadingVisible(visible)
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun showEmpty() {
        super.showEmpty()
    }
}
