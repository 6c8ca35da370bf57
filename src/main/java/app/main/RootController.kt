/*
 * Runs the app's main screen: a bottom navigation view whose item selections replace the root
 * controller of a child Conductor router hosted in the navigation view's content area, plus the
 * dialogs and system actions the presenter asks for. onCreateView must run first, because it
 * creates the bindings and the child router and routes item selections into onMenuItemSelected.
 * Most view-facing callbacks return early when there is no view. Each page's child router state is
 * stored in savedStates under its menu item id, both when leaving a page and in
 * onSaveInstanceState, and is restored when item 0, 1, 2 or 4 is chosen again. selectedMenuItem
 * and menuReady are shared by selection, showDates and openNotificationHistory to decide whether a
 * page is restored or built fresh.
 */
package app.main

import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.tasks.Task
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R

import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import app.navigation.ViewStateFragment

import app.list.getDeviceName
import app.list.setViewsVisible

import app.prefs.ViewState

import app.dialogs.DialogUtils

import app.model.NavMenuItem

import app.ui.binding.NavigationBinding
import app.ui.binding.RootBinding

import monitoring.MonitoringController
import app.onboarding2.VideoOnboardingController
import app.welmerix.VideoUnitsFragment
import app.geofence.ui.GeoFencesFragment
import app.viewmodel.track.TrackController
import app.report.template.ReportSettingsFragment
import app.notifications5.NotificationsFragment
import notifications.NotificationsFragment as NotificationHistoryFragment
import settings.SettingsController
import web.WebFragment

import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction

import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import androidx.core.view.ViewCompat

import androidx.core.app.ActivityCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The presenter comes from the host MainActivity's appComponent, and the saved view state is a
 * TabStateSaver.
 */
class RootController : ViewStateFragment<MessagesView, MessagesPresenter, TabStateSaver>(),
    MessagesView, LoadingView {

    /**
     * Assigned only in onCreateView, so code that may run before the view exists checks
     * isInitialized first.
     */
    private lateinit var childRouter: Router
    /**
     * Looked up from the activity's R.id.layout the first time the feedback dialog opens, and null
     * before that.
     */
    private var drawerLayout: DrawerLayout? = null
    private lateinit var binding: RootBinding
    private lateinit var bindingContent: NavigationBinding
    /**
     * Kept so that hideLoading and showError can skip opening a second copy of their dialog while
     * one is still showing.
     */
    private var ratingDialog: AlertDialog? = null
    private var feedbackDialog: AlertDialog? = null

    /**
     * Read from the launch intent's "notification_name" extra and used once when the view is
     * attached.
     */
    private var pendingNotificationName: String? = null

    /**
     * When false, the next selection skips saving the current page and restoring the target page,
     * so the target page is built fresh.
     */
    private var menuReady = false
    /**
     * Maps each menu item id to a Bundle holding the child router's saved state, and is replaced
     * as a whole on restore.
     */
    private var savedStates = SparseArray<Bundle>()
    /**
     * A value of -1 means no page has been selected yet.
     */
    private var selectedMenuItem = -1

    // the keyboard counts as shown when it covers more than a quarter of the root view
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        drawerLayout?.run {
            getWindowVisibleDisplayFrame(rect)
            // For example, a root height of 2000 px and a visible frame of 1400 px give a
            // difference of 600, which is more than 500, so the keyboard counts as visible.
            val diff = (rootView.height - rect.height()).toDouble()
            isKeyboardVisible = diff > rootView.height * 0.25
        }
    }

    /**
     * Empties the child router so that a saved state or a new root starts clean. popsLastView is
     * turned on so popCurrentController can also remove the root that popToRoot leaves behind. It
     * is then turned off again, so a back press cannot pop the last page.
     */
    private fun refreshChildRouter() {
        childRouter.setPopsLastView(true)
        childRouter.popToRoot()
        if (childRouter.backstack.isNotEmpty()) {
            childRouter.popCurrentController()
        }
        childRouter.setPopsLastView(false)
    }

    private fun openUrl(urlStr: String) {
        val urlString =
            if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) urlStr else "http://$urlStr"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlString)
        startActivity(intent)
    }

    /**
     * Tries the market: scheme first, and falls back to the Play Store web page when no activity
     * handles that scheme.
     */
    private fun openAppStore() {
        val appPackageName = activity!!.packageName
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Handles every navigation selection and returns whether the item was handled. Item 7, when
     * NavMenuItem marks it as an external link, opens secondTitle in a browser and leaves the
     * current page and selectedMenuItem unchanged.
     */
    private fun onMenuItemSelected(itemId: Int, data: Any?): Boolean {
        if (itemId == 7 && NavMenuItem.isExternalLink()) {
            openUrl(NavMenuItem.secondTitle)
            return true
        }

        // Each page starts with the keyboard hidden and pan mode set. Item 7 switches to resize
        // mode further down.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Saving and restoring happen only when a page is already shown and menuReady is true. The
        // first selection, and one forced by openNotificationHistory, skip this block.
        if (selectedMenuItem != -1 && menuReady) {
            if (selectedMenuItem != 6 && selectedMenuItem != 3) { // pages 6 and 3 keep no saved state
                saveChildState(selectedMenuItem)
                // runBlocking holds the calling thread until the IO-dispatched delay finishes.
                runBlocking {
                    // wait 100 ms before switching the page
                    withContext(Dispatchers.IO) { delay(100L) }
                }
            }

            // Only items 0, 1, 2 and 4 are restored from savedStates. If nothing was saved for
            // them, control falls through and the page is built fresh below.
            if (itemId == 0 || itemId == 1 || itemId == 2 || itemId == 4) {
                // Item 2 calls goBack on both paths, when restoring here and when building at its
                // case below.
                if (itemId == 2) {
                    presenter.goBack()
                }

                refreshChildRouter()
                val savedState = getSavedState(itemId)
                if (savedState != null) {
                    // The restore is posted to the view's queue, and the method returns true at
                    // once. selectedMenuItem keeps the previous id until the posted block runs.
                    view?.post {
                        childRouter.restoreInstanceState(savedState)
                        // The first backstack entry is the restored page's root. If it implements
                        // ResultListener, it receives the data that came with the selection.
                        val controller = childRouter.backstack.first().controller
                        if (controller is ResultListener) {
                            controller.onResult(data)
                        }
                        // Reattaches the restored controllers' views to the router's container.
                        childRouter.rebindIfNeeded()
                        selectedMenuItem = itemId
                    }
                    return true
                }
            }
        }

        // Reached on the first selection, when menuReady was false, or when no saved state exists
        // for the item.
        menuReady = true
        selectedMenuItem = itemId
        return when (itemId) {
            0 -> {
                childRouter.setRoot(RouterTransaction.with(MonitoringController()))
                true
            }
            // Ids without a case here, such as 1 or 5, return false, even though selectedMenuItem
            // has already been set to them.
            8 -> {
                childRouter.setRoot(RouterTransaction.with(VideoUnitsFragment()))
                true
            }
            2 -> {
                presenter.goBack()
                childRouter.setRoot(RouterTransaction.with(ReportSettingsFragment(data)))
                true
            }
            4 -> {
                childRouter.setRoot(
                    RouterTransaction.with(GeoFencesFragment()).pushChangeHandler(HorizontalChangeHandler())
                )
                true
            }
            3 -> {
                childRouter.setRoot(
                    RouterTransaction.with(NotificationsFragment(data as String?)).tag("NotificationController")
                )
                true
            }
            6 -> {
                childRouter.setRoot(RouterTransaction.with(SettingsController()))
                true
            }
            9 -> {
                childRouter.setRoot(RouterTransaction.with(TrackController(data)))
                true
            }
            7 -> {
                childRouter.setRoot(RouterTransaction.with(WebFragment()))
                // The web page resizes with the keyboard instead of panning, overriding the mode
                // set at the top.
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * After any of the three onboarding events (back, skip all, start work), the presenter retries
     * loading. The listener is given to the base class through listener.
     */
    private val controllerEventListener = object : EventListener{
        override fun onEvent(controllerEvent: ControllerEvent) {
            if(controllerEvent is VideoOnboardingController.OnBack
                || controllerEvent is VideoOnboardingController.OnSkipAllEvent
                || controllerEvent is VideoOnboardingController.OnStartWorkEvent) {
                presenter?.retryLoad()
            }
        }

    }

    override val listener: EventListener = controllerEventListener

    override fun showContent() {
        // Only highlights navigation item 6, through collapseBottomSheet.
        collapseBottomSheet()
    }

    /**
     * Pushes onboarding onto this controller's own router rather than the child router, so it
     * covers the whole screen. Passing false on push keeps this screen's view in place under it.
     */
    override fun showEmptyState() {
        val transaction = RouterTransaction
            .with(VideoOnboardingController())
            .pushChangeHandler(HorizontalChangeHandler(false))
            .popChangeHandler(HorizontalChangeHandler(true))
        router.pushController(transaction)
    }

    /**
     * Opens one feedback dialog at a time. The keyboard layout listener is added before showing it
     * and removed by either callback: searching with the entered keywords, or resetting filters.
     * The positive button starts disabled.
     */
    override fun showError() {
        if (feedbackDialog?.isShowing == true) return
        val context = activity ?: return
        val message = context.getString(R.string.tell_us_a_bit_about)
        addLayoutListener()
        feedbackDialog = DialogUtils.showFeedbackDialog(context, message, view as ViewGroup,
            { keywords ->
                presenter.searchMessages(keywords)
                removeLayoutListener()
            }, {
                presenter.resetFilters()
                removeLayoutListener()
            }).also {
            it.show()
            it.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
        }
    }

    override fun onTabSelected(id: Int) {}

    override fun setBottomViewVisible(visible: Boolean) {
        // bottomView is looked up on every call. GONE also frees its layout space.
        val bottomView = view?.findViewById<ConstraintLayout>(R.id.bottomView)
        if (visible) {
            bottomView?.visibility = View.VISIBLE
        } else {
            bottomView?.visibility = View.GONE
        }
    }

    /** A page's refreshing flag (app.util.setParentFlag) shows or hides the bottom navigation. */
    override fun setRefreshing(isRefreshing: Boolean) = setBottomViewVisible(isRefreshing)

    /**
     * duration is not used. Showing or hiding is passed to setViewsVisible.
     */
    override fun changeBottomViewVisibility(visible: Boolean, duration: Long) {
        view?.findViewById<ConstraintLayout>(R.id.bottomView)?.let {
            setViewsVisible(visible, it)
        }
    }

    /**
     * Requires an attached activity. The extra is held until onViewAttached, once the view exists.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        val activity = activity!!
        if (activity.intent.hasExtra("notification_name")) {
            pendingNotificationName =
                activity.intent.extras?.getString("notification_name")
        }
    }

    override fun onSearchCleared() {
    }

    override fun createState(): TabStateSaver {
        return TabStateSaver()
    }

    override fun createPresenter(): MessagesPresenter {
        // Requires the host activity to be a MainActivity.
        return (activity as MainActivity).appComponent.mainPresenter()
    }

    override fun clearList() {
        val context = activity ?: return
        val dialogMessage = context.getString(R.string.notifications_dialog_phrase)
        // On the confirming choice, notification permission is requested under request code 112 if
        // it is missing. addMessage runs right away with the app name, package and device name,
        // without waiting for the user's answer to the permission request.
        DialogUtils.showTwoChoiceDialog(context, dialogMessage, {
            val currentActivity = activity
            if (currentActivity != null &&
                ContextCompat.checkSelfPermission(currentActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(currentActivity, arrayOf("android.permission.POST_NOTIFICATIONS"), 112)
            }
            val appName = resources!!.getString(R.string.app_name)
            val packageName = activity!!.packageName
            presenter.addMessage(appName, packageName, getDeviceName())
        })
    }

    override fun showMessage(userMessage: UserMessage) {
        val context = activity
        val link = userMessage.body
        val id = userMessage.messageId
        // The dialog appears only when the activity, the body and the messageId are all non-null.
        // Its action switches to the tab for that id.
        if (context != null && link != null && id != null) {
            DialogUtils.showLinkifiedDialog(context, link, userMessage.head) {
                presenter.changeTab(id)
            }
        }
    }

    override fun showMessageDetails(userMessage: UserMessage) {
        val context = activity
        val link = userMessage.body
        val id = userMessage.messageId
        // Same rule as showMessage. The second action selects the item with that id instead of
        // changing tab.
        if (context != null && link != null && id != null) {
            DialogUtils.showLinkifiedDialogWithActions(context, link, userMessage.head, {
                presenter.changeTab(id)
            }, {
                presenter.selectItem(id)
            })
        }
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        presenter.resumeUpdates()
    }

    /**
     * The order is: clear selection and prepare the screen, open any pending notification history
     * once, subscribe the activity's trace view model, and on Android 12 or later load details
     * with the theme mode string.
     */
    override fun onViewAttached(view: View) {
        super.onViewAttached(view)
        presenter.clearSelection()
        presenter.prepareScreen()

        if(pendingNotificationName?.isNotEmpty() == true) {
            openNotificationHistory(pendingNotificationName)
            // Cleared so that a later attach does not open the history again.
            pendingNotificationName = null
        }
        (activity as? MainActivity)?.run { traceViewModel?.subscribeAll() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            presenter.loadDetails(
                getStringOrEmpty(R.string.theme_mode_const)
            )
        }
    }

    override fun hideEmptyState() {
        view ?: return
        // Scrolls the navigation to item 2.
        bindingContent.navigationViews.scrollToItem(2)
    }

    override fun showSettingsTab() {
        view ?: return
        // Scrolls the navigation to item 6.
        bindingContent.navigationViews.scrollToItem(6)
    }

    /**
     * Keeps only the items whose isAccessible() returns false. It keeps the current selection if
     * that id is still among them, and otherwise selects the first one. For example, with kept ids
     * 0, 2 and 3 and item 4 selected, item 0 becomes selected.
     */
    override fun showDates(items: List<NavMenuItem>) {
        if (items.isEmpty() || view == null) return
        val accessibleItems = mutableListOf<NavMenuItem>()
        items.forEach { navigationMenuItem ->
            if (!navigationMenuItem.isAccessible()) {
                accessibleItems.add(navigationMenuItem)
            }
        }

        if (selectedMenuItem != -1) {
            val idList = accessibleItems.map { it.id }
            if (idList.contains(selectedMenuItem).not()) {
                selectedMenuItem = accessibleItems[0].id
            }
        } else {
            selectedMenuItem = accessibleItems[0].id
        }

        bindingContent.navigationViews.setItems(accessibleItems, selectedMenuItem)
        bindingContent.navigationViews.selectItem(selectedMenuItem)
    }

    /**
     * Shows the rating dialog unless one is already open. Its three actions call pauseUpdates,
     * rateLater and releaseResources on the presenter.
     */
    override fun hideLoading() {
        if (ratingDialog?.isShowing == true) return
        val context = activity ?: return
        val title = context.getString(R.string.whether_you_like_the_app)
        val message = context.getString(R.string.how_are_we_doing)
        ratingDialog = DialogUtils.showRateDialog(context, message, title,
            { presenter.pauseUpdates() }, { presenter.rateLater() },
            { presenter.releaseResources() }).also { it.show() }
    }

    /**
     * Runs the Play in-app review flow. The activity is read again in the callback, and nothing
     * happens if it is gone. If the request fails, the store page opens instead. The launched
     * flow's completion is ignored.
     */
    override fun hideProgress() {
        val hostActivity = activity!!
        val manager = ReviewManagerFactory.create(hostActivity)
        val task = manager.requestReviewFlow()
        task.addOnCompleteListener { request: Task<ReviewInfo> ->
            val currentActivity = activity ?: return@addOnCompleteListener
            if (request.isSuccessful) {
                val reviewInfo = request.result
                val flow =
                    manager.launchReviewFlow(currentActivity, reviewInfo)
                flow.addOnCompleteListener { }
            } else {
                openAppStore()
            }
        }
    }

    override fun showNotifications() {
        view ?: return
        // Highlights navigation item 3.
        bindingContent.navigationViews.highlightItem(3)
    }

    override fun setLoadingVisible(visible: Boolean) {
        // Only the top child entry is updated, and only if it implements LoadingView. Conductor tells
        // the navigator's change listener before this screen's view (and child router) is made.
        if (::childRouter.isInitialized && childRouter.backstack.isNotEmpty() && childRouter.backstack.last().controller is LoadingView) {
            (childRouter.backstack.last().controller as LoadingView).setLoadingVisible(visible)
        }
    }

    /**
     * Follows the same rule as setLoadingVisible: only the top child entry is updated, and only
     * when it implements LoadingView.
     */
    override fun setErrorVisible(visible: Boolean) {
        if (::childRouter.isInitialized && childRouter.backstack.isNotEmpty() && childRouter.backstack.last().controller is LoadingView) {
            (childRouter.backstack.last().controller as LoadingView).setErrorVisible(visible)
        }
    }

    override fun closeScreen() {
        view ?: return
        // Highlights navigation item 2.
        bindingContent.navigationViews.highlightItem(2)
    }

    /**
     * Cancels every notification this app has posted, then scrolls the navigation to item 3.
     */
    override fun scrollToTop() {
        view ?: return
        val notificationManager =
            activity?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancelAll()
        bindingContent.navigationViews.scrollToItem(3)
    }

    /**
     * The input needs at least three space-separated parts. Parts one, two and three fill the
     * format's three arguments in that order, and any further parts are ignored.
     */
    override fun showTitle(dateOfExpiration: String) {
        val date = dateOfExpiration.split(" ")
        presenter.applyFilter(
            String.format(
                resources!!.getString(R.string.local_expiried_soon_1day_2month_3year),
                date[0],
                date[1],
                date[2]
            )
        )
    }

    /**
     * The parameter named resources is a day count, so the Resources object is reached through
     * this.resources. A count of 0 shows the plain expiry text. For example, 3 becomes the
     * daysLeft plural for 3, inserted into the expires-in-n-days text. The dialog's action stops
     * sync.
     */
    override fun removeItem(resources: Int) {
        val context = activity
        val source = this.resources
        if (context != null && source != null) {
            val complaint: String = if (resources == 0) {
                source.getString(R.string.settings_account_expires)
            } else {
                source.getString(
                    R.string.settings_account_expires_in_n_days,
                    source.getQuantityString(R.plurals.daysLeft, resources, resources)
                )
            }
            DialogUtils.showLinkifiedDialog(
                context,
                complaint, context.getString(R.string.app_name)
            ) {
                presenter.stopSync()
            }
        }
    }

    override fun showReports() {
        val context = activity
        if (context != null) {
            val url = context.getString(R.string.remove_remote_apps_body)
            // The first choice unregisters through deleteMessage, and the second registers the
            // push device. Both pass the app name, package and device name.
            DialogUtils.showTwoChoiceDialog(context, url, {
                val appName = resources!!.getString(R.string.app_name)
                val packageName = activity!!.packageName
                presenter.deleteMessage(appName, packageName, getDeviceName())
            }, {
                val appName = resources!!.getString(R.string.app_name)
                val packageName = activity!!.packageName
                presenter.registerPushDevice(appName, packageName, getDeviceName())
            })
        }
    }

    private fun addLayoutListener() {
        // The drawer is found once and then reused for later add and remove calls.
        if (drawerLayout == null) drawerLayout = activity!!.findViewById(R.id.layout)
        drawerLayout?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun removeLayoutListener() {
        drawerLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Snapshots the whole child router into a new Bundle, replacing any earlier snapshot stored
     * for that id.
     */
    private fun saveChildState(id: Int) {
        val bundle = Bundle()
        childRouter.saveInstanceState(bundle)
        savedStates.put(id, bundle)
    }

    private fun getSavedState(id: Int): Bundle? {
        // Returns null for an item that has never been saved.
        return savedStates[id]
    }

    private fun collapseBottomSheet() {
        view ?: return
        // Highlights navigation item 6.
        bindingContent.navigationViews.highlightItem(6)
    }

    /**
     * Only flags 2 and 9 are forwarded, together with their data, to the navigation's selectItem.
     * Any other flag is ignored.
     */
    fun notifyChildController(flag: Int, data: Any?) {
        view ?: return
        when (flag) {
            2 -> bindingContent.navigationViews.selectItem(
                2,
                data
            )
            9 -> bindingContent.navigationViews.selectItem(9, data)
        }
    }

    override fun openNotificationHistory(query: String?) {
        // Does nothing unless ViewState.canNavigate is set. The rest waits for the view's queue,
        // and nothing runs if there is no view.
        if(!ViewState.canNavigate) return
        view?.post {
            // When another page is shown, item 3 is opened with the query, which its history filters by.
            if (selectedMenuItem != 3) {
                // Makes the next selection skip saving and restoring, so item 3 is built fresh
                // with this query.
                menuReady = false
                bindingContent.navigationViews.selectItem(3, query)
            } else {
                // pass the notification name to the history screen when it is on top
                if(query.isNullOrEmpty())
                    return@post
                // Relies on the controller tagged when item 3 was built.
                val notificationController =
                    childRouter.getControllerWithTag("NotificationController") as NotificationsFragment
                val router =
                    notificationController.childRouter
                // The name is passed on only when the top of the notifications page's own child
                // router is the history screen.
                if (router?.backstack?.isNotEmpty() == true && router.backstack.last()
                        .controller is NotificationHistoryFragment
                ) {
                    val childNotificationController =
                        router.backstack.last().controller as NotificationHistoryFragment
                    childNotificationController.onNotificationNameSelected(query)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The current page is saved first, so the stored array includes it.
        saveChildState(selectedMenuItem)
        outState.putSparseParcelableArray("STATE", savedStates)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Replaces the whole map. A missing key gives an empty one.
        savedStates = savedInstanceState.getSparseParcelableArray("STATE") ?: SparseArray()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = RootBinding.inflate(inflater, container, false)
        bindingContent = binding.content

        // The bottom system inset becomes the navigation view's bottom padding, while its other
        // paddings are kept. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val paddingBottom = insets.systemWindowInsetBottom
            bindingContent.navigationViews.setPadding(
                bindingContent.navigationViews.paddingLeft,
                bindingContent.navigationViews.paddingTop,
                bindingContent.navigationViews.paddingRight,
                paddingBottom
            )
            insets
        }

        // The child router's container is contentView inside the navigation view, and it must
        // exist.
        childRouter =
            getChildRouter(bindingContent.navigationViews.findViewById<ViewGroup>(R.id.contentView)!!)
        bindingContent.navigationViews.setOnNavigationItemSelectedListener { id, data ->
            onMenuItemSelected(
                id,
                data
            )
        }
        // Any item click restarts events, in addition to the selection handling.
        bindingContent.navigationViews.setOnAnyItemClicked {
            presenter.restartEvents()
        }

        // When page states were restored, the child router's controllers are rebound to the new
        // container.
        if (savedStates.size() != 0)
            childRouter.rebindIfNeeded()

        return binding.root
    }

    companion object {
        /**
         * A single flag shared by every instance. Within this class, only layoutListener writes
         * it.
         */
        var isKeyboardVisible = false

    }

    /**
     * A restored page's root can implement this to receive the data passed with its reselection.
     */
    interface ResultListener {
        fun onResult(value: Any?)
    }
}
