/*
 * Hosts a two-tab notifications screen in which the selected tab decides whether a history list or
 * a template list is the root of a child router, and the chosen tab is handed to the presenter.
 * Toolbar buttons switch a selection mode on and off. Commands go down to the top child controller
 * as events through its receive method, and the child reports counts and enable or disable states
 * back up through this class's own receive. Creating a template opens a type dialog whose choice
 * pushes a flow controller on the parent's router. Results from that flow come back through the
 * event listener, which shows a snackbar and refreshes the templates list.
 */
package app.notifications5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.navigation.BaseMvpFragment
import app.navigation.ControllerEvent
import app.navigation.EventListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.ui.binding.NotificationsBinding
import app.handlers.CancelSelection
import app.handlers.DeleteNotifications
import app.handlers.DeselectAllNotifications
import app.handlers.DisableDeleteSelected
import app.handlers.DisableSelectForDeletion
import app.handlers.EnableDeleteSelected
import app.handlers.EnableSelectForDeletion
import app.handlers.ExitSelectionMode
import app.handlers.NewDataReceived
import app.handlers.OpenNotificationsTypeDialog
import app.handlers.Receiver
import app.handlers.SelectAllNotifications
import app.handlers.SelectedCountEvent
import app.handlers.StartNotificationsSelection
import app.handlers.ViewEvent
import notifications.NotificationsFragment as NotificationHistoryController
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import notification.flow.NotificationFlowController
import notification.type.NotificationTypeDialogFactory
import notification.type.Outcome
import app.prefs.ViewState
import app.dialogs.showSnackbar
import app.notifications3.NotificationTemplate2 as NotificationTemplate
import app.notifications3.NotificationsFragment as NotificationTemplateController
import app.list.getDeviceName
import app.list.hide
import app.list.show
import app.viewext.disableIcon
import app.viewext.enableIcon

/**
 * Implements Receiver as well as the presenter's view, so child list controllers can send
 * selection state back up to this screen.
 */
class NotificationsFragment(private var notificationName: String? = null) : BaseMvpFragment<ToggleView, SettingsView>(), ToggleView, Receiver {

    private lateinit var binding: NotificationsBinding
    /**
     * Kotlin lazy caches whatever the first read returns, null included. If the first read happens
     * before the view exists, the router stays null for this instance and every router-dependent
     * call becomes a no-op.
     */
    val childRouter: Router? by lazy {
        createChildRouter()
    }
    /**
     * Scoped to MainActivity rather than to this controller, so the stored selection count
     * survives view recreation. The first read throws if no activity is attached.
     */
    private val viewModel: ValueViewModel by lazy {
        createViewModel()
    }

    private var typeDialog: AlertDialog? = null
    private var deleteDialog: AlertDialog? = null
    /**
     * Starts true and is false only while onAttach restores the saved tab, so a programmatic tab
     * selection there is not reported as a switch_notifications_view action.
     */
    var isViewReady: Boolean = true
        private set

    private inner class TabSelectionListener : TabLayout.OnTabSelectedListener {

        /**
         * Hands the tab to the presenter and then replaces the child router's root, so each switch
         * discards the previous list and its backstack.
         */
        private fun onTabChosen(notificationTab: NotificationTab) {
            presenter.renderState(notificationTab)
            when (notificationTab) {
                NotificationTab.HISTORY -> pushHistory()
                NotificationTab.TEMPLATES -> pushTemplates()
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            if (isViewReady) {
                presenter.onAction("switch_notifications_view")
            }
            hideKeyboard()
            // Position 0 means history and any other position means templates. onAttach selects
            // tabs by NotificationTab.TEMPLATES.ordinal, so the tab order must match the enum
            // order.
            onTabChosen(if (tab.position == 0) NotificationTab.HISTORY else NotificationTab.TEMPLATES)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        /**
         * Reselecting the current tab does nothing, so the list is not rebuilt.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * Handles two event types and ignores the rest.
     */
    private val eventListener = object : EventListener {
        override fun onEvent(event: ControllerEvent) {
            when (event) {
                is OnNavigateToNotificationFlowController -> {
                    // Opens the flow with isEditMode false for a template carried by the event,
                    // while the type dialog opens it with true.
                    pushNotificationFlow(false, event.notificationTemplate)
                }
                is NotificationFlowController.OnNotificationProcessingStatus -> {
                    when (event.notificationProcessingStatus) {
                        Outcome.SUCCESS -> showSnackbar(
                            binding.root,
                            getStringOrEmpty(R.string.successfully_created),
                            R.color.background_success
                        )
                        Outcome.FAILURE -> showSnackbar(
                            binding.root,
                            getStringOrEmpty(R.string.notifications_not_created),
                            R.color.background_critical
                        )
                        else -> {
                        }
                    }
                    // The refresh runs for every processing status, but only when the templates
                    // list is the top child.
                    val controller = getTopControllerOf()
                    if (controller is NotificationTemplateController) {
                        controller.receive(NewDataReceived)
                    }
                }
            }
        }
    }

    companion object
    
    private fun setupClickListeners() {
        binding.run {
            toolbar.setNavigationOnClickListener {
                exitSelectionMode()
            }
            selectForDeletion.setOnClickListener {
                enterSelectionMode()
            }
            createNotificationTemplate.setOnClickListener {
                val resources = resources
                val activity = activity
                // When resources or activity is null, the presenter call is skipped, but the
                // analytics action and the type dialog request still run.
                if (resources != null && activity != null) {
                    presenter.showDialog(
                        resources.getString(R.string.app_name),
                        activity.packageName,
                        getDeviceName()
                    )
                }
                presenter.onAction("notifications_new")
                showNotificationTypeDialog()
            }
            deleteSelected.setOnClickListener {
                showDeleteConfirmation()
            }
        }
    }

    private fun showDeleteConfirmation() {
        val activity = activity ?: return
        // The count comes from the view model, which is fed by SelectedCountEvent. Exactly 1
        // selects the singular question; 0, 2, 3 or any other count selects the plural one.
        val message =  if (viewModel.getValue() == 1) {
            getStringOrEmpty(R.string.question_delete_notification)
        } else {
            getStringOrEmpty(R.string.question_delete_notifications)
        }
        deleteDialog = MaterialAlertDialogBuilder(activity)
            .setMessage(message)
            .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ ->
            }
            .setPositiveButton(getStringOrEmpty(R.string.delete)) { _, _ ->
                val typeString: String = when (presenter.getSettings()) {
                    NotificationTab.HISTORY -> "notification"
                    NotificationTab.TEMPLATES -> "template"
                }
                presenter.trackEvent(AnalyticsEvent("notifications_delete", "notification_delete_type", typeString))
                // Deletion is sent only to the top child, and only if that child is a Receiver.
                getTopControllerOf()?.receive(DeleteNotifications)
                // The view may be gone by the time the button is pressed, and exitSelectionMode
                // writes to the binding.
                if (view != null) exitSelectionMode()
            }
            .show()
    }

    override fun receive(event: ViewEvent) {
        // Events that arrive after the view is destroyed are dropped, because every branch writes
        // to the binding.
        if (view == null) return
        
        when (event) {
            is SelectedCountEvent -> {
                viewModel.setValue(event.count)
                binding.selectedCount.text = event.count.toString()
                // For zero the badge text is still set to "0" but hidden. For 3 it shows "3".
                if (event.count == 0) {
                    binding.selectedCount.hide()
                } else {
                    binding.selectedCount.show()
                }
            }
            is EnableSelectForDeletion -> {
                binding.selectForDeletion.enableIcon()
            }
            is DisableSelectForDeletion -> {
                binding.selectForDeletion.disableIcon()
            }
            is EnableDeleteSelected -> {
                binding.deleteSelected.enableIcon()
            }
            is DisableDeleteSelected -> {
                binding.deleteSelected.disableIcon()
            }
            is ExitSelectionMode -> {
                if (view != null) exitSelectionMode()
            }
        }
    }

    /**
     * Returns the last backstack entry only if it is a Receiver. It returns null when there is no
     * router, when the backstack is empty, or when the top controller does not implement Receiver.
     */
    private fun getTopControllerOf(): Receiver? {
        val childRouter = childRouter ?: return null
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is Receiver) {
                return controller
            }
        }
        return null
    }

    /**
     * Only the templates list receives OpenNotificationsTypeDialog. The event is dropped while
     * history is on top.
     */
    private fun sendOpenTypeDialogEvent() {
        val controller = getTopControllerOf()
        if (controller is NotificationTemplateController) {
            controller.receive(OpenNotificationsTypeDialog)
        }
    }

    /**
     * Undoes enterSelectionMode's header changes and then tells the child to cancel its selection.
     */
    private fun exitSelectionMode() {
        binding.selectForDeletion.show()
        presenter.onSaveComplete()
        binding.tabLayout.show()
        binding.run {
            toolbar.navigationIcon = null
            toolbar.title = getStringOrEmpty(R.string.notifications)
            selectedCount.text = 0.toString()
            selectedCount.hide()
            deleteSelected.hide()
            selectAll.hide()
            // The listener is removed before unchecking, so resetting the checkbox does not send
            // DeselectAllNotifications to the child.
            selectAll.setOnCheckedChangeListener(null)
            selectAll.isChecked = false
        }
        getTopControllerOf()?.receive(CancelSelection)
    }


    private fun createViewModel(): ValueViewModel {
        // The cast assumes the host activity is MainActivity; any other activity fails with a
        // ClassCastException.
        val activity = activity ?: throw IllegalStateException("Controller is not attached to activity")
        return ViewModelProvider(activity as MainActivity).get(ValueViewModel::class.java)
    }

    private fun enterSelectionMode() {
        binding.selectForDeletion.hide()
        binding.createNotificationTemplate.hide()
        binding.tabLayout.hide()

        binding.run {
            toolbar.navigationIcon = activity?.getDrawable(R.drawable.ic_close)
            toolbar.title = getStringOrEmpty(R.string.select_notifications)
            deleteSelected.show()

            // Delete starts disabled and is enabled only when the child sends
            // EnableDeleteSelected.
            deleteSelected.disableIcon()
            selectAll.show()
            // Select-all is wired only during selection mode. Checking it selects every item in
            // the top child and unchecking it deselects every item.
            selectAll.setOnCheckedChangeListener { _, isSelect ->
                getTopControllerOf()?.run {
                    if (isSelect) {
                        receive(SelectAllNotifications)
                    } else {
                        receive(DeselectAllNotifications)
                    }
                }
            }
        }
        val typeString: String = when (presenter.getSettings()) {
            NotificationTab.HISTORY -> "notification"
            NotificationTab.TEMPLATES -> "template"
        }
        presenter.trackEvent(AnalyticsEvent("notifications_list_edit", "notification_list_edit_type", typeString))
        // The child is told to start selecting only after the header is fully switched.
        getTopControllerOf()?.receive(StartNotificationsSelection)
    }

    /**
     * Shows or hides the create button from visibility and ViewState flags. The call is ignored
     * once the view is gone.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (view == null) return
        
        if (isVisible && ViewState.isPremium || ViewState.canFollow || ViewState.canShowAltitude || ViewState.isLegendVisible || ViewState.isRouteLoaded) {
            binding.createNotificationTemplate.show()
        } else {
            binding.createNotificationTemplate.hide()
        }
    }

    /**
     * Only the visible case refreshes the templates list; hiding the loading state does nothing
     * here.
     */
    override fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            val controller = getTopControllerOf()
            if (controller is NotificationTemplateController) {
                controller.receive(NewDataReceived)
            }
        }
    }

    override val listener: EventListener
        get() {
        return eventListener
    }
    
    /**
     * onCreateView calls this for each new binding, so each inflated tab layout gets exactly one
     * listener.
     */
    private fun setupTabs() {
        val listener = TabSelectionListener()
        binding.tabLayout.addOnTabSelectedListener(listener)
    }

    /**
     * The dialog is built once and reused on later clicks. If the activity is null on the first
     * click, nothing is built and show does nothing. The callback keeps the activity captured at
     * build time.
     */
    private fun showNotificationTypeDialog() {
        val activity = activity
        if (typeDialog == null) {
            if (activity != null) {
                typeDialog = NotificationTypeDialogFactory.createDialog(activity) { type ->
                    sendOpenTypeDialogEvent()
                    when (type) {
                        NotificationType.SOS -> pushNotificationFlow(
                            true,
                            NotificationTemplate.createSosTemplate(activity))
                        NotificationType.GEOFENCES -> pushNotificationFlow(
                            true,
                            NotificationTemplate.createGeofenceTemplate(activity))
                        // Both speed types share the speed template.
                        NotificationType.SPEED_GIS, NotificationType.SPEED -> pushNotificationFlow(
                            true,
                            NotificationTemplate.createSpeedTemplate(activity))
                        NotificationType.PARAMETER_IN_MESSAGE -> pushNotificationFlow(
                            true,
                            NotificationTemplate.createParameterTemplate(activity))
                        else -> {
                        }
                    }
                }
            }
        }

        typeDialog?.show()
    }

    override fun createPresenter(): SettingsView {
        return mainActivityHolder.notificationsSettingsPresenter()
    }

    private fun pushHistory() {
        // setRoot replaces the whole child backstack with a fresh history controller.
        childRouter?.run {
            setRoot(
                RouterTransaction.with(
                    // A push's notification name filters the first history only.
                    NotificationHistoryController(notificationName).also { notificationName = null }
                )
                    .tag("NotificationHistoryController")
            )
        }
    }
    
    private fun createChildRouter() : Router? {
        // Returns null before the view exists, since the container comes from the binding.
        view ?: return null
        return getChildRouter(binding.controllerContainer)
    }

    private fun pushTemplates() {
        // A new template controller is created each time, so its list state is not kept across tab
        // switches.
        childRouter?.run {
            setRoot(
                RouterTransaction.with(
                    NotificationTemplateController()
                )
                    .tag("NotificationTemplateController")
            )
        }
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    /**
     * On each attach, restores the tab the presenter reports. History is pushed directly.
     * Templates are reached by selecting the tab, which runs the tab listener and then
     * pushTemplates.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreenView()
        // For example, while the templates tab is restored here, onTabSelected sees false and
        // skips the switch_notifications_view action.
        isViewReady = false
        
        when(presenter.getSettings()) {
            NotificationTab.HISTORY -> pushHistory()
            NotificationTab.TEMPLATES -> binding.run {
                tabLayout.getTabAt(NotificationTab.TEMPLATES.ordinal)?.select()
            }
        }
        
        isViewReady = true
    }

    private fun pushNotificationFlow(isEditMode: Boolean, notificationTemplate: NotificationTemplate) {
        // The flow is pushed on the router of parentController, not on the child router. Nothing is
        // pushed when either lookup yields null.
        val controller = parentController ?: return
        val router = controller.router ?: return
        
        // The push handler is built with false and the pop handler with true for the library's
        // removesFromViewOnPush flag.
        router.pushController(
            RouterTransaction.with(
                NotificationFlowController(isEditMode, notificationTemplate)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The binding must be assigned before the listener setup below, which reads it.
        binding = NotificationsBinding.inflate(inflater, container, false)
        setupClickListeners()
        setupTabs()
        return binding.root
    }

    override fun onDestroyView(view: View) {
        // Open dialogs are dismissed so they do not outlive the view. The references are kept, and
        // the type dialog is shown again on the next click.
        deleteDialog?.dismiss()
        typeDialog?.dismiss()

        super.onDestroyView(view)
    }

    override fun setErrorVisible(isVisible: Boolean) {
        super.setErrorVisible(isVisible)
    }

    /**
     * Sent through the event listener to open the flow for an existing template without edit mode.
     */
    data class OnNavigateToNotificationFlowController(val notificationTemplate: NotificationTemplate) : ControllerEvent
}
