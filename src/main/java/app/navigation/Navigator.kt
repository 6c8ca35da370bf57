/*
 * Switches screens through Conductor routers: each method builds one RouterTransaction and either
 * pushes it onto the main router or replaces that router's whole stack with setRoot. Two routers
 * are held, both lateinit and set by setRouters or attachRouters, which must run before any other
 * call; only the expiration alert uses lceRouter. initTransitions, reached through start, installs
 * a splash root when the router has none and registers a change listener that toggles error and
 * loading indicators on LoadingView screens, with mainScreenVisible as a one-shot switch for the
 * root. The openRootWith* methods unwind the stack to its bottom entry and hand data to the
 * controller tagged RootController, which openRootController installs; hasBlockingScreen and
 * handleBack report whether a back press has a stack to go back through.
 */
package app.navigation

import android.view.ViewGroup
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.video.pelveto.files.VideoFilesFullScreenController
import com.jalberix.wialon.presentation.video.pelveto.files.VideoFilesFragment
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamFragment
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamSettingsDialog
import lannenia.VideoSettings
import lannenia.VideoSettingsFragment
import app.unit.commands.CommandFragment
import app.pelveto.UnitVideoFragment
import app.geofence.ui.BaseGeoFencesPresenter
import geofence.GeoFenceDescriptionFragment
import geofence.GeoFenceEditFragment
import geofence.VisibilityRangeFragment
import app.unitedit.UnitEditController
import app.list.hideKeyboard
import app.playback.CameraSelectDialog
import app.playback.DateTimePickerDialog
import app.playback.UnitVideoFragment as PlaybackUnitVideoFragment
import app.report.template.DateTimePickerDialog as TimePickerDialog
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import app.geofence.group.GeoFenceGroupFragment
import app.geofence.group.GeoFencesGroupModel
import unitstatus.UnitStatusCategory
import app.notification.NotificationFragment
import app.mapsettings.MapSettingsController
import app.dashboard2.DashboardFragment
import app.notification2.NotificationController
import app.units3.GeoFenceUnitsFragment
import notification.flow.NotificationFlowController
import app.dashboard3.UnitsDashboardFragment
import app.userMessage.UserMessageController
import account.AccountListScreen
import app.login.AccountListController
import app.main.visibility.ContentVisibilityController
import app.notifications3.NotificationTemplate2
import monitoring.MonitoringController
import presentation.login.singleLogin.SingleLoginController
import app.startup.SplashFragment
import app.ui.share.ShareLinkFragment
import app.report.template.PdfFragment
import app.report.template.ReportSettingsUiModel
import app.main.RootController
import app.map.CameraPosition2
import unitcard.CameFrom
import unitcard.UnitCardConfigurationController
import app.onboarding2.TracksOnHistoryOnboardingController
import app.onboarding2.TracksOnboardingController
import app.model.GeoFenceItem
import app.model.UnitModel
import app.model.VideoFilesModel
import app.whatsnew2.WhatsNewFragment
import videofiles.delete.VideoFilesFragment as DeleteVideoFilesFragment
import java.util.Calendar

/**
 * Holds the two routers and the mainScreenVisible flag and nothing else, so every screen change
 * reads the routers at call time.
 */
class Navigator {

    /**
     * Main stack for every push, setRoot and tag look-up except the alert, and the source of the
     * activity for hideKeyboard. Being lateinit, any method that reads it before setRouters throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var router: Router

    /**
     * Second router, read only by showLocalExpirationAlert; a tag look-up here does not see
     * controllers held by router.
     */
    private lateinit var lceRouter: Router

    /**
     * One-shot switch read by the change listener when a RootController that is a LoadingView
     * arrives: false makes that arrival show no loading, and the listener then sets it back to
     * true. Example: set false, then openRootController gives a root with loading hidden and the
     * flag true again, so the next arrival of the root shows loading, unless the screen it came
     * from matches an earlier branch of the listener.
     */
    var mainScreenVisible: Boolean = true

    /**
     * The pair HorizontalChangeHandler(false) for push and HorizontalChangeHandler(true) for pop
     * is used by most pushes in this class; with false as Conductor's removesFromViewOnPush flag,
     * the view underneath stays attached while this screen is on top.
     */
    fun openUnitsList(unitsIds: LongArray) {
        router.pushController(
                RouterTransaction.with(
                        ShareLinkFragment(unitsIds)
                )
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * The whole unitId array goes to CommandFragment together with commandName.
     */
    fun openUnitCommand(unitId: LongArray, commandName: String) {
        router.pushController(
                RouterTransaction.with(
                        CommandFragment(unitId, commandName)
                )
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * A null description becomes an empty string before it reaches GeoFenceDescriptionFragment,
     * whose third argument is always null here and whose type parameter is Nothing; isBorder stays
     * false for callers that omit it.
     */
    fun openNotificationDetails(name: String, description: String?, showCreateButton: Boolean, resId: Long, geoFenceId: Long, isZone: Boolean, isBorder: Boolean = false) {
        router.pushController(
            RouterTransaction.with(
                GeoFenceDescriptionFragment<Nothing>(name, description ?: "", null, showCreateButton, resId, geoFenceId, isZone, isBorder)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Arguments map by position: editMode becomes showCreateButton, resourceId becomes resId, id
     * becomes geoFenceId, editable becomes isZone, and isBorder keeps its default false.
     */
    fun openDescription(name: String, description: String?, editMode: Boolean, resourceId: Long, id: Long, editable: Boolean) {
        openNotificationDetails(name, description, editMode, resourceId, id, editable)
    }

    /**
     * popController removes the given controller wherever it sits in the stack, not only when it
     * is on top; the keyboard is hidden first through the router's activity.
     */
    fun goBack(controller: Controller) {
        hideKeyboard(router.activity)
        router.popController(controller)
    }

    /**
     * Pushes UserMessageController over the current stack; the screens below stay.
     */
    fun openDefaultScreen() {
        router.pushController(
                RouterTransaction.with(
                        UserMessageController()
                )
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    fun showLocalExpirationAlert(message: String) {
        // The look-up tag must equal the one passed to tag() below. Only the null result adds a new
        // alert, so repeated calls while one is held under this tag show no second alert. This
        // uses lceRouter, not router.
        val previousScreen = lceRouter.getControllerWithTag("LocalExpirationAlertController")
        if (previousScreen == null) {
            // No change handlers are set here, so lceRouter's default transition applies.
            lceRouter.pushController(
                    RouterTransaction
                            .with(MessageFragment(message))
                            .tag("LocalExpirationAlertController")
            )
        }
    }

    /**
     * Shows the notification without a position; showUnitNotificationAtLocation is the variant
     * that passes unitId and coordinates on to NotificationController.
     */
    fun showUnitNotification(unitId: Long, unitName: String, notificationName: String, text: String, thumbUrl: String?, iconUrl: String) {
        router.pushController(
                RouterTransaction.with(
                        NotificationFragment(unitName, notificationName, text, thumbUrl, iconUrl)
                )
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * All eight arguments reach NotificationController in the order received.
     */
    fun showUnitNotificationAtLocation(unitId: Long, unitName: String, latitude: Double, longitude: Double, notificationName: String, text: String, thumbUrl: String?, iconUrl: String) {
        router.pushController(
                RouterTransaction.with(
                    NotificationController(unitId, unitName, latitude, longitude, notificationName, text, thumbUrl, iconUrl)
                )
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * Uses the playback UnitVideoFragment, imported as PlaybackUnitVideoFragment to keep it apart
     * from the app.pelveto UnitVideoFragment that openUnitVideo pushes.
     */
    fun openVideoTimeline(videoTimelineDomain: VideoTimelineDomain, unitId: Long, videoChannel: Int, cameraName: String) {
        router.pushController(
                RouterTransaction.with(PlaybackUnitVideoFragment(videoTimelineDomain, unitId, videoChannel, cameraName))
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * cameraId is passed as videoChannel; otherwise the call is openVideoTimeline itself.
     */
    fun showVideoFile(videoTimelineDomain: VideoTimelineDomain, unitId: Long, cameraId: Int, cameraName: String) {
        openVideoTimeline(videoTimelineDomain, unitId, cameraId, cameraName)
    }

    /**
     * filePath reaches PdfFragment unchanged; nothing here checks that the file exists.
     */
    fun openFile(filePath: String) {
        router.pushController(
            RouterTransaction.with(
                PdfFragment(filePath)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Precondition: a controller tagged RootController, as openRootController sets it, must be
     * found and must be the bottom entry, because a null result makes the cast below throw. After
     * the loop only the bottom entry remains, and the root then receives code 2 with the ids.
     */
    fun openRootWithItems(itemIds: List<Long>) {
        val rootController = router.getControllerWithTag("RootController")
        // The range is fixed when the loop starts, so popCurrentController() runs size - 1 times. For example, with 4
        // entries it runs 3 times. The root reference is taken before this loop.
        if (router.backstack.size > 1) for (i in 1 until router.backstack.size) {
            router.popCurrentController()
        }
        (rootController as RootController).notifyChildController(2, itemIds)
    }

    /**
     * Sends the same code 2 as openRootWithItems, so the two differ only in the payload handed to
     * notifyChildController.
     */
    fun openRootWithReport(reportSettings: ReportSettingsUiModel) {
        // The same tag dependency and popCurrentController() loop as openRootWithItems apply here.
        val rootController = router.getControllerWithTag("RootController")
        if (router.backstack.size > 1) for (i in 1 until router.backstack.size) {
            router.popCurrentController()
        }
        (rootController as RootController).notifyChildController(2, reportSettings)
    }

    /**
     * url may be null and is passed through as is; when LiveStreamSettingsDialog is later left for
     * a LoadingView, the change listener returns early.
     */
    fun openLiveStream(url: String?, unitId: Long, currentChannel: Int, cameraName: String, isLightTheme: Boolean, stoppedListenerStreaming: LiveStreamFragment.PlaybackListener) {
        router.pushController(
            RouterTransaction.with(
                LiveStreamFragment(url, unitId, currentChannel, cameraName, isLightTheme, stoppedListenerStreaming)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Uses code 9, not 2, when handing the unit to RootController.
     */
    fun openRootWithUnit(unit: UnitModel) {
        // The same tag dependency and popCurrentController() loop as openRootWithItems apply here.
        val rootController = router.getControllerWithTag("RootController")
        if (router.backstack.size > 1) for (i in 1 until router.backstack.size) {
            router.popCurrentController()
        }
        (rootController as RootController).notifyChildController(9, unit)
    }

    /**
     * This overload uses the given controller's own router, which can be a child router, and never
     * reads the router field.
     */
    fun openRootWithUnit(controller: Controller) {
        // Closes the screen by going back to the root of its router; the root is not notified.
        controller.router.popToRoot()
    }

    /**
     * Pushes TracksOnHistoryOnboardingController over the current stack with the usual push and
     * pop pair.
     */
    fun openMapScreen() {
        router.pushController(
                RouterTransaction.with(
                        TracksOnHistoryOnboardingController()
                )
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Pushes TracksOnboardingController over the current stack with the usual push and pop pair.
     */
    fun openSettingsScreen() {
        router.pushController(
                RouterTransaction.with(
                        TracksOnboardingController()
                )
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Tagged UnitEditController so getControllerWithTag can find it; no method here looks it up,
     * and a second call pushes another copy under the same tag.
     */
    fun openUnitEdit(unit: UnitModel) {
        router.pushController(
                RouterTransaction.with(
                        UnitEditController(unit)
                )
                        .tag("UnitEditController")
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * The keyboard is hidden before pushing; unit may be null and goes with currentUnitId and
     * unitName to UnitVideoFragment.newInstance.
     */
    fun openUnitVideo(currentUnitId : Long, unitName : String, unitIsOnline : Boolean, unit: UnitModel?) {
        hideKeyboard(router.activity)
        router.pushController(
                RouterTransaction.with(
                        UnitVideoFragment.newInstance(currentUnitId, unitName, unit)
                )
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * Both handlers are HorizontalChangeHandler(false) here, unlike most pushes in this class.
     */
    fun openVideoSettingsFor(currentUnitId : Long, settings : VideoSettings) {
        hideKeyboard(router.activity)
        router.pushController(
            RouterTransaction.with(
                VideoSettingsFragment(currentUnitId, settings)
            )
                .popChangeHandler(HorizontalChangeHandler(false))
                .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * file, unit, showMap, currentProgress and autoPlay all reach VideoFilesFullScreenController
     * unchanged.
     */
    fun openVideoFile(file: VideoFilesModel, unit: UnitModel, showMap: Boolean, currentProgress: Int, autoPlay: Boolean) {
        router.pushController(
            RouterTransaction.with(
                VideoFilesFullScreenController(file, unit, showMap, currentProgress, autoPlay)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * The videoFiles list is handed over whole, with titleTime, to VideoFilesFragment.
     */
    fun openVideoPlayer(unitModel: UnitModel, titleTime: String, videoFiles: List<VideoFilesModel>) {
        router.pushController(
            RouterTransaction.with(
                VideoFilesFragment(unitModel, titleTime, videoFiles)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Pushes WhatsNewFragment over the current stack.
     */
    fun openCameraList(){
        router.pushController(
            RouterTransaction.with(
                WhatsNewFragment()
            )
                .popChangeHandler(HorizontalChangeHandler(true))
                .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    fun initTransitions() {
        // SplashFragment is installed through setRoot only when hasRootController() is false. The transition listener
        // below is added either way.
        if (!router.hasRootController())
            router.setRoot(RouterTransaction.with(
                    SplashFragment()
            ))

        // Each call registers one more listener on router, so calling start or initTransitions
        // twice makes every transition run this logic twice.
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            // Runs after every completed change on router; when the destination is not a
            // LoadingView only the error flags below can change.
            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                val fromLce = from is LoadingView
                val toLce = to is LoadingView

                // Error is shown on the arriving LoadingView and hidden on the leaving one before
                // any branch below, so the three early returns still leave the error flags
                // updated.
                if (toLce) (to as? LoadingView)?.setErrorVisible(true)
                if (fromLce) (from as? LoadingView)?.setErrorVisible(false)

                // Worked cases: CameraSelectDialog to LoadingView X returns with X's loading
                // untouched and nothing hidden on the dialog; DeleteVideoFilesFragment to X shows
                // X's loading; any other screen to a RootController gives the root
                // mainScreenVisible as its loading state.
                if (toLce) {
                    when {
                        // The first matching branch wins, so these source checks take precedence
                        // over the RootController check: leaving any of these three for the root
                        // never reads or resets mainScreenVisible.
                        from is MapSettingsController -> return
                        from is LiveStreamSettingsDialog -> return
                        from is CameraSelectDialog -> return
                        // Same effect as the else branch, but it matches before the RootController
                        // branch, so going from DeleteVideoFilesFragment to the root shows loading
                        // whatever mainScreenVisible holds.
                        from is DeleteVideoFilesFragment -> (to as? LoadingView)?.setLoadingVisible(true)
                        to is RootController -> {
                            (to as? RootController)?.setLoadingVisible(mainScreenVisible)
                            // The reset makes a false value suppress loading for this one arrival
                            // only.
                            if (!mainScreenVisible) mainScreenVisible = true
                        }
                        else -> (to as? LoadingView)?.setLoadingVisible(true)
                    }
                    // Reached only when the destination is a LoadingView and no return happened; a
                    // leaving LoadingView is never told to hide loading when the destination is
                    // not a LoadingView.
                    if (fromLce) (from as? LoadingView)?.setLoadingVisible(false)
                }
            }

            // Left empty: all indicator work waits until the change has completed.
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {

            }
        })
    }

    /**
     * appMode defaults to true and goes to ContentVisibilityController; the keyboard is hidden
     * first.
     */
    fun openOptionalScreen(appMode: Boolean = true) {
        hideKeyboard(router.activity)
        router.pushController(
                RouterTransaction.with(ContentVisibilityController(appMode))
                        .popChangeHandler(HorizontalChangeHandler(true))
                        .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * The CameFrom value goes to UnitCardConfigurationController unchanged, after the keyboard is
     * hidden.
     */
    fun openAnalyticsScreen(analytics: CameFrom) {
        hideKeyboard(router.activity)
        router.pushController(
            RouterTransaction
                .with(UnitCardConfigurationController(analytics))
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * NotificationFlowController always gets true as its first argument on this path.
     */
    fun openNotificationTemplate(notificationTemplate: NotificationTemplate2) {
        router.pushController(
                RouterTransaction.with(
                        NotificationFlowController(true, notificationTemplate)
                )
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Parameters are reordered for GeoFenceEditFragment as presenter, geoFenceItem, v, canRemove,
     * entity, permanentChange, creation; every default is null or false, and presenter and
     * geoFenceItem may both be null.
     */
    fun openEntityScreen(presenter: BaseGeoFencesPresenter<*, *, *>?,
                         geoFenceItem: GeoFenceItem?, entity: CameraPosition2? = null,
                         v: Boolean = false,
                         canRemove: Boolean = false,
                         permanentChange: Boolean = false,
                         creation : Boolean = false
    ) {
        // The geofence editor: without an item it creates a geofence at the camera position,
        // with one it edits it (canRemove) or saves a copy of it.
        router.pushController(
                RouterTransaction.with(
                        GeoFenceEditFragment(
                                presenter, geoFenceItem, v, canRemove, entity, permanentChange, creation
                        )
                )
                        .pushChangeHandler(HorizontalChangeHandler(false))
                        .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    // The geofence editor's visibility range (zoom levels first to second); the listener gets the chosen range.
    fun <T> openListenerScreen(first: Int, second: Int, listener: T) where T : Controller, T : VisibilityRangeFragment.VisibilityRangeListener {
        // first and second are passed unchanged with no ordering check here, and listener, being
        // both a Controller and a VisibilityRangeListener, is handed to the fragment directly.
        router.pushController(
            RouterTransaction.with(
                VisibilityRangeFragment(first, second, listener)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    fun openTabScreen(presenter: BaseGeoFencesPresenter<*, *, *>,
                      group: GeoFencesGroupModel?,
                      entity: CameraPosition2?,
                      function: Boolean
    ) {
        // function is passed before entity to GeoFenceGroupFragment; group may be null while
        // presenter may not.
        router.pushController(
            RouterTransaction.with(
                GeoFenceGroupFragment(
                    presenter, group, function, entity
                )
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    fun openUnitList(isSnackNeed : Boolean = false){
        // This skips when the last entry of the backstack already holds an AccountListController, whatever
        // its screen mode. So a LIST request never replaces an ACTIVE_LOGIN screen that is already
        // on top.
        if (router.backstack.isNotEmpty()) {
            val lastBackstackEntry = router.backstack.last()
            val lastController = lastBackstackEntry.controller
            if (lastController is AccountListController)
                return
        }

        // setRoot replaces the whole stack, so every screen opened before, RootController
        // included, is removed; an empty backstack skips the check above and lands here directly.
        router.setRoot(
                RouterTransaction.with(
                        AccountListController(AccountListScreen.LIST)
                )
        )
    }

    /**
     * Unlike openUnitList there is no check of the top entry: the stack is always replaced, even
     * when an AccountListController in LIST mode is already on top.
     */
    fun openActiveLogin(){
        router.setRoot(
            RouterTransaction.with(
                AccountListController(AccountListScreen.ACTIVE_LOGIN)
            )
        )
    }

    /**
     * Both handlers are false, as in openGroupedItems and openDataList; position may be null and
     * reaches GeoFenceUnitsFragment as is.
     */
    fun openGeoFenceUnits(geoFence: GeoFenceItem, units: MutableList<UnitModel>, position: Int?) {
        router.pushController(
            RouterTransaction.with(
                GeoFenceUnitsFragment(
                    geoFence, units, position
                )
            )
                .popChangeHandler(HorizontalChangeHandler(false))
                .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * Each pair of a geofence and its mutable unit list goes to DashboardFragment as one list.
     */
    fun openGroupedItems(items: List<Pair<GeoFenceItem, MutableList<UnitModel>>>){
        router.pushController(
            RouterTransaction.with(
                DashboardFragment(items)
            )
                .popChangeHandler(HorizontalChangeHandler(false))
                .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * category and pos may be null; both reach UnitsDashboardFragment with the units list.
     */
    fun openDataList(category : UnitStatusCategory?, units : MutableList<UnitModel>, pos : Int?){
        router.pushController(
            RouterTransaction.with(
                UnitsDashboardFragment(category, units, pos)
            )
                .popChangeHandler(HorizontalChangeHandler(false))
                .pushChangeHandler(HorizontalChangeHandler(false))
        )
    }

    /**
     * Pushes rather than replacing the root, so the current stack stays below; no change handlers
     * are set, leaving the router's default. true selects ACTIVE_LOGIN, false selects LIST.
     */
    fun openLoginOrList(activeLogin: Boolean) {
        router.pushController(
            RouterTransaction.with(
                AccountListController(if (activeLogin) AccountListScreen.ACTIVE_LOGIN else AccountListScreen.LIST)
            )
        )
    }

    fun openRootController(isSnackNeeded : Boolean = false){
        // Any exception from setRoot is printed and swallowed, so callers get no signal that the root
        // was not installed. The tag below is the one the openRootWith* methods and
        // hasBlockingScreen look up.
        try {
            router.setRoot(
                RouterTransaction.with(
                    RootController()
                ).tag("RootController")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the stack with SingleLoginController, which carries no RootController tag, so the
     * openRootWith* look-ups find nothing until openRootController runs again.
     */
    fun openWelcome(isSnackNeeded: Boolean) {
        router.setRoot(
                RouterTransaction.with(
                        SingleLoginController()
                )
        )
    }

    /**
     * Same splash type that initTransitions installs, but built with authHash and set as root even
     * when a root already exists, which clears the stack.
     */
    fun openAuthorization(authHash: String) {
        router.setRoot(
                RouterTransaction.with(
                        SplashFragment(authHash)
                )
        )
    }

    /**
     * Must run before any other method; a second call swaps the routers, but a listener added by
     * an earlier initTransitions stays on the old router.
     */
    fun setRouters(router: Router, lceRouter: Router) {
        this.router = router
        this.lceRouter = lceRouter
    }

    /**
     * Alias of setRouters.
     */
    fun attachRouters(router: Router, lceRouter: Router) = setRouters(router, lceRouter)

    /**
     * Shows the first screen: the splash when the router holds no restored stack (the splash then
     * opens the welcome, login or main screen), and watches the transitions.
     */
    fun start() = initTransitions()

    /** Runs before a back press is handled: hides the keyboard. */
    fun onBack() = resetRouter()

    /** True when a screen above the root, or inside the monitoring tab, should take the back press. */
    fun handleBack(router: Router): Boolean = hasBlockingScreen(router)

    /** Signs in with the hash of an auth deep link. */
    fun loginWithHash(authHash: String) = openAuthorization(authHash)

    // A screen blocks when the router holds more than one entry or the monitoring screen inside the root has its own stack
    fun hasBlockingScreen(router: Router) : Boolean{
        // This reads the router parameter, not the field. It is null when no entry holds a
        // RootController, and then only the backstackSize check below decides.
        val rootController = (router.backstack.firstOrNull() { it.controller is RootController })?.controller
        // last() throws NoSuchElementException if childRouters returns an empty list. The ?. chain only
        // covers null results.
        val monitoringController = (rootController?.childRouters?.last()?.backstack?.firstOrNull() { it.controller is MonitoringController })?.controller
        // Worked cases: backstack holding only RootController with a monitoring stack of two
        // entries gives false or true, so true; two entries in router give true without reading
        // monitoring; no MonitoringController found gives null == true, which is false.
        return (router.backstackSize > 1 ||
            ((monitoringController as? MonitoringController)?.hasMultipleRouterEntries() == true))
    }

    /**
     * Touches no stack and hides only the keyboard, through the router field's activity, even
     * where handleBack is given a different router.
     */
    fun resetRouter() {
        hideKeyboard(router.activity)
    }

    /**
     * controller is handed to CameraSelectDialog; when the dialog is later left for a LoadingView,
     * the change listener returns early, so that screen's loading flag is not set.
     */
    fun openVideoSettingsDialog(videoSettings: VideoSettings, currentCamera: Int, controller: Controller) {
        router.pushController(
            RouterTransaction.with(
                CameraSelectDialog(currentCamera, videoSettings, controller)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * Alias of openVideoSettingsDialog.
     */
    fun showCameraSelect(videoSettings: VideoSettings, currentCamera: Int, controller: Controller) {
        openVideoSettingsDialog(videoSettings, currentCamera, controller)
    }

    /**
     * Opens the app.playback DateTimePickerDialog through openDatePicker, not the dialog imported
     * as TimePickerDialog.
     */
    fun showTimePicker(dateAndTime: Calendar, maxTime: Long?, controller: Controller) {
        openDatePicker(dateAndTime, maxTime, controller)
    }

    /**
     * Goes to openTimePicker, which uses the report template DateTimePickerDialog imported as
     * TimePickerDialog; controller must also implement its OnDateTimeSetListener.
     */
    fun <T> showDateTimePicker(dateAndTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, controller: T) where T : Controller, T : TimePickerDialog.OnDateTimeSetListener {
        openTimePicker(dateAndTime, isFrom, minTime, maxTime, controller)
    }

    /**
     * maxTime may be null and is passed through; this path gives the dialog no minimum time.
     */
    fun openDatePicker(dateAndTime : Calendar, maxTime: Long?, controller: Controller) {
        router.pushController(
            RouterTransaction.with(
                DateTimePickerDialog(dateAndTime, maxTime, controller)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

    /**
     * isFrom, minTime and maxTime reach the dialog unchanged; nothing here checks that minTime is
     * not after maxTime.
     */
    fun <T> openTimePicker(dateAndTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, controller: T) where T : Controller, T : TimePickerDialog.OnDateTimeSetListener {
        router.pushController(
            RouterTransaction.with(
                TimePickerDialog(dateAndTime, isFrom, minTime, maxTime, controller)
            )
                .pushChangeHandler(HorizontalChangeHandler(false))
                .popChangeHandler(HorizontalChangeHandler(true))
        )
    }

}
