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
import pelveto.PelveToFragment
import app.geofence.ui.BaseGeoFencesPresenter
import geofence.GeoFenceDescriptionFragment
import geofence.GeoFenceEditFragment
import geofence.VisibilityRangeFragment
import app.unitedit.UnitEditController
import app.list.hideKeyboard
import app.playback.CameraSelectDialog
import app.playback.DateTimePickerDialog
import playback.PlaybackUnitVideoFragment
import playback.TimePickerDialog
import ia.d_2
import ia.e_2
import ia.j_2
import ia.k_2
import ja.b_2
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
import root.RootController
import mapcamera.CameraPosition2
import unitcard.CameFrom
import unitcard.UnitCardConfigurationController
import app.onboarding2.TracksOnHistoryOnboardingController
import app.onboarding2.TracksOnboardingController
import app.model.GeoFenceItem
import app.model.UnitModel
import app.model.VideoFilesModel
import app.whatsnew2.WhatsNewFragment
import videofiles.DeleteVideoFilesFragment
import java.util.Calendar

class Navigator {

    /**
     * Both routers are lateinit, so any navigation call before setRouters throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var router: j_2

    private lateinit var lceRouter: j_2

    /**
     * A false value holds until a transition reaches the RootController branch below. Transitions
     * that return early, or that are not into a LoadingView, leave it unchanged.
     */
    var mainScreenVisible: Boolean = true

    fun openUnitsList(unitsIds: LongArray) {
        router.U(
                k_2.g.a(
                        ShareLinkFragment(unitsIds)
                )
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun openUnitCommand(unitId: LongArray, commandName: String) {
        router.U(
                k_2.g.a(
                        CommandFragment(unitId, commandName)
                )
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun openNotificationDetails(name: String, stringId: String?, manyUnits: Boolean, time: Long, getEventPosition: Long, isGeoFence: Boolean, isNotification: Boolean = false) {
        router.U(
            k_2.g.a(
                GeoFenceDescriptionFragment(name, stringId ?: "", null, manyUnits, time, getEventPosition, isGeoFence, isNotification)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openDefaultScreen() {
        router.U(
                k_2.g.a(
                        UserMessageController()
                )
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun showLocalExpirationAlert(message: String) {
        // The look-up tag must equal the one passed to k() below. Only the null result adds a new
        // alert, so repeated calls while one is held under this tag show no second alert. This
        // uses lceRouter, not router.
        val previousScreen = lceRouter.m("LocalExpirationAlertController")
        if (previousScreen == null) {
            lceRouter.U(
                    k_2.g
                            .a(MessageFragment(message))
                            .k("LocalExpirationAlertController")
            )
        }
    }

    fun showUnitNotification(unitId: Long, unitName: String, notificationName: String, text: String, thumbUrl: String?, iconUrl: String) {
        router.U(
                k_2.g.a(
                        NotificationFragment(unitName, notificationName, text, thumbUrl, iconUrl)
                )
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun showUnitNotificationAtLocation(unitId: Long, unitName: String, latitude: Double, longitude: Double, notificationName: String, text: String, thumbUrl: String?, iconUrl: String) {
        router.U(
                k_2.g.a(
                    NotificationController(unitId, unitName, latitude, longitude, notificationName, text, thumbUrl, iconUrl)
                )
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun openVideoTimeline(videoTimelineDomain: VideoTimelineDomain, unitId: Long, videoChannel: Int, cameraName: String) {
        router.U(
                k_2.g.a(PlaybackUnitVideoFragment(videoTimelineDomain, unitId, videoChannel, cameraName))
                        .h(b_2(false))
                        .f(b_2(true))
        )
    }

    fun openFile(filePath: String) {
        router.U(
            k_2.g.a(
                PdfFragment(filePath)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openRootWithItems(itemIds: List<Long>) {
        // This depends on openRootController having tagged the root as "RootController". If the
        // look-up is null, the cast below throws instead of notifying.
        val rootController = router.m("RootController")
        // The range is fixed when the loop starts, so O() runs size - 1 times. For example, with 4
        // entries it runs 3 times. The root reference is taken before this loop.
        if (router.i().size > 1) for (i in 1 until router.i().size) {
            router.O()
        }
        (rootController as RootController).notifyChildController(2, itemIds)
    }

    fun openRootWithReport(reportSettings: ReportSettingsUiModel) {
        // The same tag dependency and O() loop as openRootWithItems apply here.
        val rootController = router.m("RootController")
        if (router.i().size > 1) for (i in 1 until router.i().size) {
            router.O()
        }
        (rootController as RootController).notifyChildController(2, reportSettings)
    }

    fun openLiveStream(url: String?, unitId: Long, currentChannel: Int, cameraName: String, isLightTheme: Boolean, stoppedListenerStreaming: LiveStreamFragment.PlaybackListener) {
        router.U(
            k_2.g.a(
                LiveStreamFragment(url, unitId, currentChannel, cameraName, isLightTheme, stoppedListenerStreaming)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openRootWithUnit(unit: UnitModel) {
        // The same tag dependency and O() loop as openRootWithItems apply here.
        val rootController = router.m("RootController")
        if (router.i().size > 1) for (i in 1 until router.i().size) {
            router.O()
        }
        (rootController as RootController).notifyChildController(9, unit)
    }

    fun openMapScreen() {
        router.U(
                k_2.g.a(
                        TracksOnHistoryOnboardingController()
                )
                        .h(b_2(false))
                        .f(b_2(true))
        )
    }

    fun openSettingsScreen() {
        router.U(
                k_2.g.a(
                        TracksOnboardingController()
                )
                        .h(b_2(false))
                        .f(b_2(true))
        )
    }

    fun openUnitEdit(unit: UnitModel) {
        router.U(
                k_2.g.a(
                        UnitEditController(unit)
                )
                        .k("UnitEditController")
                        .h(b_2(false))
                        .f(b_2(true))
        )
    }

    fun openPelveTo(currentUnitId : Long, unitName : String, unitIsOnline : Boolean, unit: UnitModel?) {
        hideKeyboard(router.h())
        router.U(
                k_2.g.a(
                        PelveToFragment.newInstance(currentUnitId, unitName, unit)
                )
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun openVideoSettingsFor(currentUnitId : Long, settings : VideoSettings) {
        hideKeyboard(router.h())
        router.U(
            k_2.g.a(
                VideoSettingsFragment(currentUnitId, settings)
            )
                .f(b_2(false))
                .h(b_2(false))
        )
    }

    fun openVideoFile(file: VideoFilesModel, unit: UnitModel, showDeleteButton: Boolean, currentPosition: Int, isGpsVideo: Boolean) {
        router.U(
            k_2.g.a(
                VideoFilesFullScreenController(file, unit, showDeleteButton, currentPosition, isGpsVideo)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openVideoPlayer(unitModel: UnitModel, titleTime: String, videoFiles: List<VideoFilesModel>) {
        router.U(
            k_2.g.a(
                VideoFilesFragment(unitModel, titleTime, videoFiles)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openCameraList(){
        router.U(
            k_2.g.a(
                WhatsNewFragment()
            )
                .f(b_2(true))
                .h(b_2(false))
        )
    }

    /**
     * setRouters must run first. The listener is registered on every call, so calling this twice
     * adds it twice.
     */
    fun initTransitions() {
        // SplashFragment is installed through e0 only when v() is false. The transition listener
        // below is added either way.
        if (!router.v())
            router.e0(k_2.g.a(
                    SplashFragment()
            ))

        router.b(object : e_2.e_3 {
            override fun a(to: d_2?, from: d_2?, isPush: Boolean, container: ViewGroup, handler: e_2) {
                val fromLce = from is LoadingView
                val toLce = to is LoadingView

                // Error visibility is turned on for the incoming LoadingView and off for the
                // outgoing one, before any early return below.
                if (toLce) (to as? LoadingView)?.setErrorVisible(true)
                if (fromLce) (from as? LoadingView)?.setErrorVisible(false)

                if (toLce) {
                    when {
                        // These three sources return at once. For them, neither side's loading
                        // flag changes, and the from-side reset below is skipped too. Error
                        // visibility has already been set above.
                        from is MapSettingsController -> return
                        from is LiveStreamSettingsDialog -> return
                        from is CameraSelectDialog -> return
                        from is DeleteVideoFilesFragment -> (to as? LoadingView)?.setLoadingVisible(true)
                        // The branches run top to bottom. Coming from a DeleteVideoFilesFragment,
                        // the loading flag is set to true even when the target is RootController,
                        // and mainScreenVisible is neither read nor reset.
                        to is RootController -> {
                            (to as? RootController)?.setLoadingVisible(mainScreenVisible)
                            // mainScreenVisible is used up by one transition into RootController.
                            // A false value hides loading for that one transition and is then
                            // turned back to true.
                            if (!mainScreenVisible) mainScreenVisible = true
                        }
                        else -> (to as? LoadingView)?.setLoadingVisible(true)
                    }
                    // This is only reached when the target is a LoadingView and no early return
                    // fired.
                    if (fromLce) (from as? LoadingView)?.setLoadingVisible(false)
                }
            }

            override fun b(to: d_2?, from: d_2?, isPush: Boolean, container: ViewGroup, handler: e_2) {

            }
        })
    }

    fun openOptionalScreen(appMode: Boolean) {
        hideKeyboard(router.h())
        router.U(
                k_2.g.a(ContentVisibilityController(appMode))
                        .f(b_2(true))
                        .h(b_2(false))
        )
    }

    fun openAnalyticsScreen(analytics: CameFrom) {
        hideKeyboard(router.h())
        router.U(
            k_2.g
                .a(UnitCardConfigurationController(analytics))
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openNotificationTemplate(notificationTemplate: NotificationTemplate2) {
        router.U(
                k_2.g.a(
                        NotificationFlowController(true, notificationTemplate)
                )
                        .h(b_2(false))
                        .f(b_2(true))
        )
    }

    fun openEntityScreen(presenter: BaseGeoFencesPresenter<*, *, *>?,
                         geoFenceItem: GeoFenceItem?, entity: CameraPosition2? = null,
                         v: Boolean = false,
                         canRemove: Boolean = false,
                         permanentChange: Boolean = false,
                         creation : Boolean = false
    ) {
        router.U(
                k_2.g.a(
                        GeoFenceEditFragment(
                                presenter, geoFenceItem, v, canRemove, entity, permanentChange, creation
                        )
                )
                        .h(b_2(false))
                        .f(b_2(true))
        )
    }

    fun <T> openListenerScreen(first: Int, second: Int, listener: T) where T : d_2, T : VisibilityRangeFragment.VisibilityRangeListener {
        router.U(
            k_2.g.a(
                VisibilityRangeFragment(first, second, listener)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openTabScreen(presenter: BaseGeoFencesPresenter<*, *, *>?,
                      group: GeoFencesGroupModel?,
                      entity: CameraPosition2?,
                      function: Boolean
    ) {
        router.U(
            k_2.g.a(
                GeoFenceGroupFragment(
                    presenter, group, function, entity
                )
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openUnitList(isSnackNeed : Boolean = false){
        // This skips when the last entry of i() already holds an AccountListController, whatever
        // its screen mode. So a LIST request never replaces an ACTIVE_LOGIN screen that is already
        // on top.
        if (router.i().isNotEmpty()) {
            val lastBackstackEntry = router.i().last()
            val lastController = lastBackstackEntry.a()
            if (lastController is AccountListController)
                return
        }

        router.e0(
                k_2.g.a(
                        AccountListController(AccountListScreen.LIST)
                )
        )
    }

    fun openActiveLogin(){
        router.e0(
            k_2.g.a(
                AccountListController(AccountListScreen.ACTIVE_LOGIN)
            )
        )
    }

    fun openGeoFenceUnits(geoFence: GeoFenceItem, units: MutableList<UnitModel>, position: Int?) {
        router.U(
            k_2.g.a(
                GeoFenceUnitsFragment(
                    geoFence, units, position
                )
            )
                .f(b_2(false))
                .h(b_2(false))
        )
    }

    fun openGroupedItems(items: List<Pair<GeoFenceItem, MutableList<UnitModel>>>){
        router.U(
            k_2.g.a(
                DashboardFragment(items)
            )
                .f(b_2(false))
                .h(b_2(false))
        )
    }

    fun openDataList(category : UnitStatusCategory?, units : MutableList<UnitModel>, pos : Int?){
        router.U(
            k_2.g.a(
                UnitsDashboardFragment(category, units, pos)
            )
                .f(b_2(false))
                .h(b_2(false))
        )
    }

    fun openLoginOrList(activeLogin: Boolean) {
        router.U(
            k_2.g.a(
                AccountListController(if (activeLogin) AccountListScreen.ACTIVE_LOGIN else AccountListScreen.LIST)
            )
        )
    }

    fun openRootController(isSnackNeeded : Boolean = false){
        // Any exception from e0 is printed and swallowed, so callers get no signal that the root
        // was not installed. The tag below is the one the openRootWith* methods and
        // hasBlockingScreen look up.
        try {
            router.e0(
                k_2.g.a(
                    RootController()
                ).k("RootController")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openWelcome(isSnackNeeded: Boolean) {
        router.e0(
                k_2.g.a(
                        SingleLoginController()
                )
        )
    }

    fun openAuthorization(authHash: String) {
        router.e0(
                k_2.g.a(
                        SplashFragment(authHash)
                )
        )
    }

    fun setRouters(router: j_2, lceRouter: j_2) {
        this.router = router
        this.lceRouter = lceRouter
    }

    // A screen blocks when the router holds more than one entry or the monitoring screen inside the root has its own stack
    fun hasBlockingScreen(router: j_2) : Boolean{
        // This reads the router parameter, not the field. It is null when no entry holds a
        // RootController, and then only the j() check below decides.
        val rootController = (router.i().firstOrNull() { it.a() is RootController })?.a()
        // last() throws NoSuchElementException if y4() returns an empty list. The ?. chain only
        // covers null results.
        val monitoringController = (rootController?.y4()?.last()?.i()?.firstOrNull() { it.a() is MonitoringController })?.a()
        return (router.j() > 1 ||
            ((monitoringController as? MonitoringController)?.hasMultipleRouterEntries() == true))
    }

    fun resetRouter() {
        hideKeyboard(router.h())
    }

    fun openVideoSettingsDialog(videoSettings: VideoSettings, currentCamera: Int, controller: d_2) {
        router.U(
            k_2.g.a(
                CameraSelectDialog(currentCamera, videoSettings, controller)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openDatePicker(dateAndTime : Calendar, constraint: Long?, controller: d_2) {
        router.U(
            k_2.g.a(
                DateTimePickerDialog(dateAndTime, constraint, controller)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

    fun openTimePicker(dateAndTime: Calendar, isFrom: Boolean, appMode: Long?, constraint: Long?, controller: d_2) {
        router.U(
            k_2.g.a(
                TimePickerDialog(dateAndTime, isFrom, appMode, constraint, controller)
            )
                .h(b_2(false))
                .f(b_2(true))
        )
    }

}
