package app.di2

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
import bralavia.BralaViaViewModel
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamPresenter2
import garveTro.ParametersViewModel
import geofence.selection.GeoFenceSelectionViewModel
import lannenia.CameraSettingsPresenter
import sensor.chart.MilaRiaPresenterContract
import settings.SettingsViewModel
import speed.SpeedNotificationViewModel
import unitcard.configuration.UnitCardConfigurationViewModel
import videofiles.delete.VideoFilesPresenter

/**
 * What the screens take from the component: their presenters and view models, each made anew on
 * every call, and the builder of the views' injector.
 */
interface AppComponent {

    fun viewInjectorBuilder(): ViewInjector.Builder

    // Presenters
    fun milaRiaPresenter(): MilaRiaPresenterContract
    fun itemSelectPresenter(): ItemSelectPresenter
    fun reportDownloadPresenter(): ReportDownloadPresenter
    fun notificationPresenter(): NotificationPresenter
    fun createCommandPresenter(): CommandPresenter
    fun getVideoFilesPresenter(): VideoFilesPresenter
    fun cameraSettingsPresenter(): CameraSettingsPresenter
    fun liveStreamPresenter(): LiveStreamPresenter2

    // View models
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
    fun bralaViaViewModel(): BralaViaViewModel
    fun passwordChangeViewModel(): PasswordChangeViewModel
}
