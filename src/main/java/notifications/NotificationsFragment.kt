/*
 * Shows notification history in a RecyclerView, with a filter-by-name dialog, swipe-to-remove and
 * a multi-select delete mode. The presenter drives the screen through the view methods, which
 * toggle bound views and feed the inner adapter. The adapter holds the message list, selection
 * marks and two pending flags, and reports removals back to the presenter as (time, unit id)
 * pairs. Selection state travels as ViewEvents: they go out through eventHandler to the parent
 * controller and come in through receive. Most view methods return early when there is no view,
 * because binding is only assigned in onCreateView.
 */
package notifications

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.handlers.SelectAllNotifications
import app.handlers.DeselectAllEvent
import app.handlers.CancelSelection
import app.handlers.EnableSelectForDeletion
import app.handlers.EnableDeleteSelected
import app.handlers.ExitSelectionMode
import app.handlers.DisableDeleteSelected
import app.handlers.Receiver
import app.handlers.StartNotificationsSelection
import app.handlers.DeleteNotifications
import app.handlers.DeselectAllNotifications
import app.handlers.SelectedCountEvent
import app.handlers.DisableSelectForDeletion
import app.handlers.ViewEvent
import app.list.DateFormatter
import app.list.SwipeBackgroundDecorator
import app.list.Swipeable
import app.list.hide
import app.list.inflate
import app.list.setInvisible
import app.list.setViewsVisible
import app.list.show
import app.navigation.ViewStateFragment
import app.notification3.ListDiffCallback
import app.ui.binding.NotificationHistoryBinding
import app.ui.binding.NotificationItemBinding
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon_local_1504.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import notifications.NotificationsContract.NotificationsView
import notifications.NotificationsContract.NotificationsPresenter.NotificationFilterByName

/**
 * The optional name is the one carried by a system notification; init copies it into args so the
 * Bundle constructor can rebuild the same fragment.
 */
class NotificationsFragment(
    private var notificationName: String? = null
) : ViewStateFragment<NotificationsView, NotificationsPresenter, NotificationTemplatesState>(),
    NotificationsView, Receiver {

    /**
     * Reads the value back from the key that init writes; a missing key gives null.
     */
    constructor(args: Bundle) : this(
        notificationName = args.getString(NAME_FROM_SYSTEM_NOTIFICATION)
    )

    init {
        // Storing the name under NAME_FROM_SYSTEM_NOTIFICATION keeps it in args for the Bundle
        // constructor to read.
        args.putString(NAME_FROM_SYSTEM_NOTIFICATION, notificationName)
    }

    private val eventHandler by lazy {
        // If the result is not a Receiver, this is null and every event sent through it is
        // skipped.
        parentController as? Receiver
    }
    /**
     * Created lazily with activity, which may be null; in that case bind never formats relative
     * times.
     */
    private val adapter: NotificationHistoryAdapter by lazy { NotificationHistoryAdapter(activity) }
    private lateinit var binding: NotificationHistoryBinding
    /**
     * Set by showServerTime. While null, rows show whatever formattedTime the message already
     * holds.
     */
    private var serverTime: ServerTime? = null
    /**
     * Read by bind to show or hide the checkboxes, and by removeMessage when the list runs empty.
     */
    private var selectMode: Boolean = false

    /**
     * Kept so onDestroyView can dismiss a dialog that is still open.
     */
    private var filterDialog: AlertDialog? = null

    /**
     * Called from onCreateView right after binding is inflated. The swipe helper is attached only
     * when an activity exists, with the adapter passed in as the Swipeable.
     */
    private fun setupRecyclerView() {
        val recyclerView = binding.notificationHistory
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        activity?.let {
            ItemTouchHelper(SwipeBackgroundDecorator(it, adapter, R.color.background_critical, R.drawable.ic_notification_delete))
               .attachToRecyclerView(recyclerView)
        }
    }

    /**
     * Without an activity, no dialog is shown and listener is never called. The empty first name
     * is shown as the all-notifications label. For example, names ["", "Speed", "Fuel"] list that
     * label, "Speed" and "Fuel".
     */
    private fun showFilterDialog(
        filter: NotificationFilterByName,
        listener: (name: String) -> (Unit)
    ) {
        val context = activity ?: return
        var byNameArray = filter.names.toMutableList()

        // Calling first() on an empty names list throws NoSuchElementException, so the filter must
        // carry at least one name. The list is a copy, so swapping in the label leaves
        // filter.names unchanged.
        if (byNameArray.first() == "") {
            byNameArray[0] = getStringOrEmpty(R.string.all_notifications)
        }

        // Captured by the click lambdas. If OK is pressed with no tap, the index from the filter
        // is used; with the example above, index 0 passes "" and index 2 passes "Fuel".
        var selected = filter.checkedNameIndex

        filterDialog = MaterialAlertDialogBuilder(context)
            .setTitle(getStringOrEmpty(R.string.filter_by_name))
            .setSingleChoiceItems(byNameArray.toTypedArray(), filter.checkedNameIndex) { _, which ->
                selected = which
            }
            .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getStringOrEmpty(R.string.ok)) { _, _ ->
                // With several names listed, the first entry stands for all notifications
                listener(
                    when (byNameArray.size > 1 && selected == 0) {
                        true -> ""
                        false -> byNameArray[selected]
                    }
                )
            }
            .show()
    }

    /**
     * Runs three steps in order: deleteTemplate, then filterByName(name, true), then the button
     * label update.
     */
    private fun applyNameFilter(name: String) {
        presenter.deleteTemplate(name)
        presenter.filterByName(name, true)
        showNotificationName(name)
    }

    /**
     * Forwards the chosen name to the presenter as the search query.
     */
    fun onNotificationNameSelected(notificationName: String) {
        presenter.setSearchQuery(notificationName)
    }

    /**
     * Paired with hideProgress, which re-enables selection once loading ends.
     */
    override fun showLoadingIndicator() {
        eventHandler?.receive(DisableSelectForDeletion)
    }

    override fun showEmptyState() {
        // When there is no view, the method returns before binding is touched.
        if (view == null) return
        binding.filteringLayout.show()
    }

    override fun setLoadingVisible(visible: Boolean) {
        super.setLoadingVisible(visible)
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Refreshes on every attach, so coming back to the screen reloads the list.
        presenter.refreshNotifications()
    }

    override fun showNotificationName(notificationName: String) {
        if (view == null) return

        // The empty name means all notifications, the same value the filter dialog passes for its
        // first entry.
        binding.filterButton.text =
            if (notificationName == "") getStringOrEmpty(R.string.all_notifications) else notificationName
    }

    override fun onLoadingChanged(loading: Boolean) {
        // Ignores the loading flag and makes the same renameTemplate call as loadData.
        presenter.renameTemplate(notificationName);
    }

    override fun hideProgress() {
        eventHandler?.receive(EnableSelectForDeletion)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // binding is assigned here before any other use; the null-view guards in the other methods
        // depend on this.
        binding = NotificationHistoryBinding.inflate(inflater, container, false)
        setupRecyclerView()
        binding.filterButton.setOnClickListener {
            // A null filter from the presenter means the button does nothing.
            presenter.getFilter()?.let { filter ->
                showFilterDialog(filter) { name ->
                    applyNameFilter(name)
                }
            }
        }
        return binding.root
    }

    override fun showServerTime(serverTime: ServerTime) {
        this.serverTime = serverTime
    }

    override fun onDestroyView(view: View) {
        // The dialog is closed before the superclass handles onDestroyView, so it is not left open over this
        // view.
        filterDialog?.dismiss()
        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // The presenter's filter is cleared only after the superclass has handled detach.
        presenter.clearFilter()
    }

    override fun showErrorMessage() {
        if (view == null) return

        // Hides the progress bar and marks the view state inactive; viewState may be null, so that
        // step can be skipped.
        setViewsVisible(false, binding.progressBar)
        viewState?.setInactive()
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun clearNotifications() {
        if (view == null) return

        // Also called by the adapter once its list becomes empty, so the hint replaces the list.
        setViewsVisible(true, binding.hint)
        binding.notificationHistory.hide()
    }

    override fun showNotificationList() {
        if (view == null) return
        setViewsVisible(false, binding.hint)
        binding.notificationHistory.show()
    }

    /**
     * StartNotificationsSelection turns select mode on, CancelSelection turns it off and clears marks, SelectAllNotifications
     * marks everything, and DeleteNotifications applies the removal.
     */
    override fun receive(viewEvent: ViewEvent) {
        // DeselectAllEvent and any event not listed here are ignored.
        when(viewEvent) {
            DeselectAllEvent -> {
                // no op
            }
            StartNotificationsSelection -> {
                selectMode = true
                // Rebinding every row lets bind show the checkboxes now that selectMode is true.
                adapter.notifyDataSetChanged()
            }
            CancelSelection -> {
                selectMode = false
                // Besides clearing marks, deselectAll resets both pending flags, so a later
                // applyDiff takes the plain removal branch.
                adapter.deselectAll()
            }
            SelectAllNotifications -> adapter.selectAll()
            DeselectAllNotifications -> {
                // Clears marks but leaves selectMode on, so the checkboxes stay visible.
                adapter.deselectAll()
            }
            // Removes the marked rows and reports the result to the presenter.
            DeleteNotifications -> adapter.applyDiff()
            else -> {}
        }
    }

    override fun loadData() {
        presenter.renameTemplate(notificationName)
    }

    override fun createPresenter(): NotificationsPresenter = mainActivityHolder.notificationHistoryPresenter()

    override fun createState(): NotificationTemplatesState = NotificationTemplatesState()

    override fun showNotifications(messages: List<NotificationMessage>) {
        if (view == null) return

        // Replaces the whole list, unlike appendNotifications, which keeps the current rows.
        binding.notificationHistory.show()
        binding.hint.hide()
        adapter.setMessages(messages)
    }

    override fun hideNotifications() {
        if (view == null) return

        // Shows the progress bar together with the list and sets the view state active.
        setViewsVisible(true, binding.progressBar)
        showNotificationList()
        viewState?.setActive()
    }

    override fun showRefreshing() {
        if (view == null) return
        binding.filteringLayout.setInvisible()
    }

    override fun appendNotifications(messages: List<NotificationMessage>) {
        // New messages go in front of the existing ones. This method does not check for a view.
        adapter.prependMessages(messages)
    }

    /**
     * Null entries in messages stand for loading rows. selectAllPending and filterPending record a
     * select-all choice that the next applyDiff settles.
     */
    inner class NotificationHistoryAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Swipeable {

        private var messageViewType = 0
        private val loadingViewType = 1
        private var selectAllPending = false
        private var filterPending = false
        private var messages: MutableList<NotificationMessage?> = mutableListOf()

        fun setMessages(newMessages: List<NotificationMessage?>) {
            messages.clear()
            messages.addAll(newMessages)
            // Every row is rebound. The scroll to the top happens only while the view exists.
            notifyDataSetChanged()
            if (view != null) {
                binding.notificationHistory.scrollToPosition(0)
            }
            // An empty list sends DisableSelectForDeletion, and any other list sends
            // EnableSelectForDeletion.
            eventHandler?.receive(
                when (messages.isEmpty()) {
                    true -> DisableSelectForDeletion
                    false -> EnableSelectForDeletion
                }
            )
        }

        fun prependMessages(newMessages: List<NotificationMessage?>) {
            // The new messages come first; with [A, B] held and [C] arriving, the list becomes [C,
            // A, B]. While a select-all is pending, every row, old and new, is marked.
            messages = newMessages.toMutableList().also {
                it.addAll(messages)
                if (selectAllPending) {
                    for (message in it) {
                        message?.isSelected = true
                    }
                }
            }

            notifyDataSetChanged()
            eventHandler?.receive(
                when (messages.isEmpty()) {
                    true -> DisableSelectForDeletion
                    false -> EnableSelectForDeletion
                }
            )
        }

        /**
         * The presenter gets an interval only when both time and unit id are present. remove drops
         * the first entry equal to message.
         */
        private fun removeMessage(message: NotificationMessage?) {
            val time = message?.time
            val unitId = message?.unit?.id
            if (time != null && unitId != null) {
                presenter.setIntervals(listOf(Pair(time, unitId)))
            }
            messages.remove(message)
            notifyDataSetChanged()

            // Emptying the list by swiping hides it and turns deletion off.
            if (messages.isEmpty()) {
                clearNotifications()
                // ExitSelectionMode is sent only in select mode; DisableSelectForDeletion is always sent
                // once the list is empty.
                if (selectMode) {
                    eventHandler?.receive(ExitSelectionMode)
                } 
                eventHandler?.receive(DisableSelectForDeletion)
            }
        }

        fun applyDiff() {
            // Every entry must be non-null and have a unit; a loading row here throws through !!.
            val removed = messages.filter { it!!.isSelected }.map { Pair(it!!.time, it.unit!!.id) }
            val diffMessages = messages.filter { !it!!.isSelected }.toMutableList()
            // The diff is computed between the old and the kept lists before the field is swapped,
            // so the dispatch animates only the removals.
            val diffResult = DiffUtil.calculateDiff(ListDiffCallback(messages, diffMessages))
            messages = diffMessages

            diffResult.dispatchUpdatesTo(this)
            val selectedTemplate = (presenter as NotificationsPresenter).getSelectedName()
            // Only one branch runs. A pending select-all reloads everything, or the chosen
            // template, and clears only selectAllPending. A pending filter sends the kept
            // intervals. Otherwise the removed intervals are sent; with 5 rows and 2 marked,
            // setIntervals gets 2 pairs and 3 rows remain.
            if (selectAllPending) {
                if (selectedTemplate.isEmpty()) {
                    presenter.loadNotifications()
                } else {
                    presenter.selectTemplate(selectedTemplate)
                }
                selectAllPending = false
            } else if (filterPending) {
                if (selectedTemplate.isEmpty()) {
                    presenter.setSelectedIntervals(diffMessages.map { Pair(it!!.time, it.unit!!.id) })
                } else {
                    val items = diffMessages.map { Pair(it!!.time, it.unit!!.id) }
                    presenter.saveIntervals(selectedTemplate, items)
                }
                filterPending = false
            } else {
                presenter.setIntervals(removed)
            }

            // If nothing is left, the hint is shown and deletion is turned off.
            if (messages.isEmpty()) {
                clearNotifications()
                eventHandler?.receive(DisableSelectForDeletion)
            }
        }

        fun selectAll() {
            // Both flags are set so the next applyDiff takes the select-all branch rather than
            // sending individual intervals.
            selectAllPending = true
            filterPending = true
            for (message in messages) {
                message?.isSelected = true
            }
            notifyDataSetChanged()
        }

        fun deselectAll() {
            selectAllPending = false
            filterPending = false
            for (message in messages) {
                message?.isSelected = false
            }
            notifyDataSetChanged()
        }

        override fun onSwiped(position: Int) {
            // position indexes the current messages list.
            removeMessage(messages[position])
        }

        override fun getItemCount(): Int = messages.size

        override fun getItemViewType(position: Int): Int {
            // A null entry selects the loading layout.
            return when (messages[position] == null) {
                true -> loadingViewType
                false -> messageViewType
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Loading rows have no message, so nothing is bound for them.
            val message = messages[position] ?: return
            when (holder) {
                is MessageViewHolder -> holder.bind(message)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than messageViewType gets the loading layout.
            return when (viewType) {
                messageViewType -> MessageViewHolder(NotificationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                else -> LoadingViewHolder(parent.inflate(R.layout.item_loading))
            }
        }

        inner class MessageViewHolder(private val binding: NotificationItemBinding) : RecyclerView.ViewHolder(binding.root) {

            fun bind(message: NotificationMessage) {
                val time = serverTime
                // formattedTime is recomputed only when both context and server time are known;
                // otherwise the stored value is kept.
                if (context != null && time != null) {
                    message.formattedTime = DateFormatter.formatRelativeDateTime(context, message.time, time)
                }

                binding.itemIcon.iconUrl = message.unit?.iconUrl
                binding.itemName.text = message.unit?.name
                binding.notificationMessageTime.text = message.formattedTime
                binding.notificationTemplateName.text = message.notificationName
                binding.notificationMessage.text = message.text

                binding.root.setOnClickListener {
                    // In select mode, a tap toggles the checkbox, which fires the checked listener
                    // set below; otherwise the notification is opened.
                    if (selectMode) {
                        binding.selectForDeletion.apply {
                            isChecked = !isChecked
                        }
                    } else {
                        presenter.openNotification(message)
                    }
                }

                binding.root.setOnLongClickListener {
                    // Copies the message text, with the notification name as the clip label, and
                    // returns true to consume the long press.
                    val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText(message.notificationName, message.text)
                    clipboard?.setPrimaryClip(clip)
                    activity?.getString(R.string.copied)?.let { showSnack(it) }
                    true
                }

                if (selectMode) {
                    binding.selectForDeletion.show()
                    // The listener is removed before isChecked is set, so a recycled holder does
                    // not write a mark into its previous message or send count events.
                    binding.selectForDeletion.setOnCheckedChangeListener(null)
                    binding.selectForDeletion.isChecked = message.isSelected
                    binding.selectForDeletion.setOnCheckedChangeListener { _, isChecked ->
                        message.isSelected = isChecked
                        // The count covers the whole list, not just visible rows. With 3 of 10
                        // selected, it sends SelectedCountEvent(3) and then EnableDeleteSelected.
                        val selectedCount = messages.count { it?.isSelected == true }
                        eventHandler?.receive(SelectedCountEvent(selectedCount))
                        eventHandler?.receive(when (selectedCount) {
                            0 -> DisableDeleteSelected
                            else -> EnableDeleteSelected
                        })
                    }
                } else {
                    // The checkbox is hidden but still synced, with no listener attached.
                    binding.selectForDeletion.hide()
                    binding.selectForDeletion.setOnCheckedChangeListener(null)
                    binding.selectForDeletion.isChecked = message.isSelected
                }
            }
        }

        inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    }

    companion object {

        /**
         * Shared key for init and the Bundle constructor.
         */
        private const val NAME_FROM_SYSTEM_NOTIFICATION = "name_from_system_notification"
    }

}
