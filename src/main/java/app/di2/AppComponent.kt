/*
 * Declares what screens and views can ask the object graph for: a view injector builder, members
 * injection, the navigator, and one provision method per presenter or view model. Provisions
 * implements every method by calling create() with a concrete class. A call therefore builds a
 * fresh object by constructor reflection unless that exact class has a binding. In an activity
 * component, the activity's bindings are looked up before the application's. Several methods
 * return an interface or contract whose implementation is chosen only in Provisions, so swapping
 * an implementation means editing that mapping, not this interface.
 */
package app.di2

import app.dashboard3.UnitMenuPresenter
import app.groups.GroupsPresenter
import app.main.visibility.ContentVisibilityUiState
import app.notifications3.NotificationTemplatesListPresenter
import app.notifications5.SettingsView
import app.playback.PlaybackActions
import app.playback.PlaybackPresenter
import app.unit.history.HistoryPresenter
import app.units2.UnitListPresenter2
import app.units3.UnitsPresenter
import app.zennobex.GroupListViewModel
import com.jalberix.wialon.presentation.video.pelveto.files.MapFilesPresenter
import geofence.GeoFenceListPresenter
import track.player.TrackPlayerViewModel
import account.AccountListViewModel
import app.dashboard.GeoFencesPresenter
import app.dashboard2.DashboardPresenter
import app.map.MapPresenter
import app.navigation.Navigator
import app.pelveto.UnitVideoPresenter
import app.report.template.ReportsPresenter
import app.report.template.TemplateListPresenter
import app.unit.commands.CommandsPresenter
import app.welmerix.VideoUnitsContract
import app.whatsnew2.WhatsNewPresenter
import com.jalberix.wialon.presentation.video.pelveto.files.FilesActions
import monitoring.MonitoringCardContract
import monitoring.MonitoringContract

import alarm.notification.AlarmNotificationViewModel
import app.faq.FaqViewModel
import app.mapsettings.MapSettingsViewModel
import app.navigationmenu.NavigationMenuViewModel
import app.notification.geofence.GeoFenceNotificationViewModel
import app.notification.ui.ParamInMessageNotificationViewModel
import app.notification2.NotificationPresenter
import app.report.template.ItemSelectPresenter
import app.report.template.ReportDownloadPresenter
import app.settings.passwordchange.PasswordChangeViewModel
import app.unit.commands.CommandPresenter
import app.userMessage.UserMessageViewModel
import app.viewmodel.track.TrackSetupViewModel
import app.zennobex.UnitListViewModel
import app.zennobex.UnitSearchViewModel
import bralavia.InfoSectionsViewModel
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamPresenter2
import garveTro.ParametersViewModel
import geofence.selection.GeoFenceSelectionViewModel
import lannenia.CameraSettingsPresenter
import sensor.chart.SensorChartPresenterContract
import settings.SettingsViewModel
import speed.SpeedNotificationViewModel
import unitcard.configuration.UnitCardConfigurationViewModel
import videofiles.delete.VideoFilesPresenter

/**
 * What the screens take from the component: their presenters and view models, each made anew on
 * every call, and the builder of the views' injector.
 */
interface AppComponent {

    /**
     * Provisions answers with a builder whose lambda returns the component itself as the
     * ViewInjector. Views are therefore injected from whichever component, application or
     * activity, the builder was taken from.
     */
    fun viewInjectorBuilder(): ViewInjector.Builder

    /** Sets the target's @Inject fields from the component (the screens' and views' members injection). */
    fun inject(target: Any)

    /** The navigator: the main activity's own in its component (it holds the activity's routers). */
    fun navigator(): Navigator

    // Presenters
    fun commandsPresenter(): CommandsPresenter
    fun whatsNewPresenter(): WhatsNewPresenter
    fun reportsPresenter(): ReportsPresenter
    /**
     * Provisions makes this as TemplatesPresenter, the TemplateListPresenter implementation chosen
     * there.
     */
    fun createTemplateListPresenter(): TemplateListPresenter
    fun unitVideoPresenter(): UnitVideoPresenter
    /**
     * Typed as the contract; Provisions creates VideoUnitsPresenter behind it.
     */
    fun videoUnitsPresenter(): VideoUnitsContract
    fun filesActions(): FilesActions
    fun mapPresenter(): MapPresenter
    fun monitoringPresenter(): MonitoringContract
    fun monitoringCardPresenter(): MonitoringCardContract
    /**
     * Returns the app.dashboard GeoFencesPresenter, which Provisions builds as
     * DashboardPresenterImpl. It is not the same type as the geofences or app.geofence.ui
     * presenters further down.
     */
    fun geoFencesPresenter(): GeoFencesPresenter
    fun dashboardPresenter(): DashboardPresenter
    fun unitListPresenter(): UnitListPresenter2
    fun notificationHistoryPresenter(): notifications.NotificationsPresenter
    /**
     * The return type is SettingsView, filled by app.notifications5.NotificationsPresenter. That
     * class is distinct from notifications.NotificationsPresenter on the line above.
     */
    fun notificationsSettingsPresenter(): SettingsView
    fun groupsPresenter(): GroupsPresenter
    fun unitsPresenter(): UnitsPresenter
    fun playbackPresenter(): PlaybackPresenter
    /**
     * The video timeline's playback controls: Provisions creates VideoTimelinePresenter as the
     * PlaybackActions.
     */
    fun videoTimelinePresenter(): PlaybackActions
    fun mapFilesPresenter(): MapFilesPresenter
    fun unitMenuPresenter(): UnitMenuPresenter
    /**
     * Three geofence presenters share a simple name across packages (geofences, app.geofence.ui,
     * geofence). Only the qualified return types keep them apart.
     */
    fun geoFencesListPresenter(): geofences.GeoFencesPresenter
    fun geoFencesTabsPresenter(): app.geofence.ui.GeoFencesPresenter
    fun notificationTemplatesListPresenter(): NotificationTemplatesListPresenter
    fun unitHistoryPresenter(): HistoryPresenter
    fun geoFenceDescriptionPresenter(): GeoFenceListPresenter
    /**
     * Both group methods come from app.geofence.group. This one builds
     * app.geofence.group.GeoFencesPresenter, and the next builds GeoFencesGroupPresenter.
     */
    fun geoFencesGroupsPresenter(): app.geofence.group.GeoFencesGroupActions
    fun geoFenceGroupPresenter(): app.geofence.group.GeofenceGroupsPresenter
    fun geoFenceDetailsPresenter(): geofence.GeoFencePresenter
    /**
     * Backed by the VideoFilesPresenter of the same files package. This is not the
     * videofiles.delete.VideoFilesPresenter that getVideoFilesPresenter returns.
     */
    fun unitVideoSettingsPresenter(): com.jalberix.wialon.presentation.video.pelveto.files.UnitVideoSettingsPresenter
    /**
     * Provisions creates LivestreamPresenter behind this. The separate LiveStreamPresenter2 comes
     * from liveStreamPresenter() further down.
     */
    fun unitLiveStreamPresenter(): com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamPresenter
    fun unitInfoPresenter(): app.unitinfo.UnitInfoActions
    fun notificationDetailsPresenter(): app.notification.NotificationPresenter
    /**
     * Returns the concrete class rather than an interface, so callers depend on that
     * implementation directly.
     */
    fun shareLinkPresenter(): app.ui.share.ShareLinkPresenterImpl
    fun unitDetailsPresenter(): app.unitdetails.UnitDetailsActions
    fun unitCardViewModel(): app.unitcard.UnitCardViewModel
    fun sensorChartPresenter(): SensorChartPresenterContract
    /**
     * Provisions makes this as ResourceBindingsPresenter.
     */
    fun itemSelectPresenter(): ItemSelectPresenter
    fun reportDownloadPresenter(): ReportDownloadPresenter
    fun notificationPresenter(): NotificationPresenter
    fun createCommandPresenter(): CommandPresenter
    fun getVideoFilesPresenter(): VideoFilesPresenter
    /**
     * Backed by lannenia.VideoSettingsPresenter, not the app.pelveto.VideoSettingsPresenter used
     * for unitVideoPresenter.
     */
    fun cameraSettingsPresenter(): CameraSettingsPresenter
    fun liveStreamPresenter(): LiveStreamPresenter2

    // View models
    fun accountListViewModel(): AccountListViewModel
    fun trackPlayerViewModel(): TrackPlayerViewModel
    fun groupListViewModel(): GroupListViewModel

    /** The units/groups monitoring choice as a new content-visibility view model starts it. */
    fun getContentState(): ContentVisibilityUiState
    /**
     * Each of the view models from here on is created as the very class it returns, with no
     * interface in between.
     */
    fun alarmNotificationViewModel(): AlarmNotificationViewModel
    fun geoFenceNotificationViewModel(): GeoFenceNotificationViewModel
    fun paramInMessageNotificationViewModel(): ParamInMessageNotificationViewModel
    fun speedNotificationViewModel(): SpeedNotificationViewModel
    fun unitSearchViewModel(): UnitSearchViewModel
    fun geoFenceSelectionViewModel(): GeoFenceSelectionViewModel
    fun parametersViewModel(): ParametersViewModel
    fun faqViewModel(): FaqViewModel
    fun trackSetupViewModel(): TrackSetupViewModel
    fun unitListViewModel(): UnitListViewModel
    fun unitCardConfigurationViewModel(): UnitCardConfigurationViewModel
    fun getUserMessageViewModel(): UserMessageViewModel
    fun settingsViewModel(): SettingsViewModel
    fun mapSettingsViewModel(): MapSettingsViewModel
    fun navigationMenuViewModel(): NavigationMenuViewModel
    fun infoSectionsViewModel(): InfoSectionsViewModel
    fun passwordChangeViewModel(): PasswordChangeViewModel
}
