/*
 * Decides when the view shows or hides the app-update notification. Settings load on onStart, and
 * reload on each SETTINGS_UPDATE event while a view is attached. Each load stores the block-screen
 * mode and passes dark mode on only when it changed. onPause hides the dialog and onResume shows
 * the empty state, but only while block-screen mode is 0. onVersionReceived shows a version only
 * when remote config does not ignore it and the settings checker accepts it. Update clicks and
 * skips are reported to analytics.
 */
package app.navigation

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Settings
import app.event.EventPublisher
import app.event.EventSubscriber
import app.event.EventType
import app.usecase2.AppSettingsChecker
import app.usecase2.AppSettingsWriter
import app.usecase2.GetUserSettings
import app.usecase2.PostAnalyticsEvent
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

class UpdateNotificationPresenter(
    private val eventObservable: EventPublisher,
    private val subscriber: EventSubscriber,
    private val loadSettings: GetUserSettings,
    private val shouldShowAppUpdateDialog: AppSettingsChecker,
    private val saveVersionCodeToSkip: AppSettingsWriter,
    private val analyticsPostEvent: PostAnalyticsEvent,
) : MvpBasePresenter<UpdateView>(), UpdateContract {
    /**
     * Empty means no active subscription, so repeated attachView calls never stack subscriptions;
     * detachView resets it.
     */
    private var pendingSubscription: String = ""
    /**
     * Starts at 0, so onPause and onResume act even before the first settings load.
     */
    private var blockScreenMode = 0
    /**
     * -1 is also the "unchanged" flag, so the first load passes any dark mode other than -1 to the
     * view.
     */
    private var darkMode = -1

    private fun observeSettings() = loadSettings.execute {
        // On failure nothing changes, and the view keeps its previous modes.
        it.fold({
        }) { settings ->
            applySettings(settings)
        }
    }

    private fun applySettings(settings: Settings) {
        blockScreenMode = settings.blockScreenMode
        // -1 tells the view that the dark mode did not change
        var darkModeFlag = -1
        // With 1 stored and settings giving 1, the view gets -1. If settings then give 2, the view
        // gets 2, and 2 is stored.
        if (darkMode != settings.darkMode) {
            darkModeFlag = settings.darkMode
            darkMode = darkModeFlag
        }
        // The view is told even when only the block mode changed, or nothing changed.
        ifViewAttached { it.setBlockAndDarkMode(blockScreenMode, darkModeFlag) }
    }

    override fun onStart() {
        observeSettings()
    }

    override fun attachView(view: UpdateView) {
        super.attachView(view)
        if (pendingSubscription.isEmpty()) {
            // The subscription handler runs another full settings load, which then goes through
            // applySettings like the first one.
            pendingSubscription = subscriber.subscribe(EventType.SETTINGS_UPDATE) {
                observeSettings()
            }
        }
    }

    override fun detachView() {
        super.detachView()
        subscriber.unsubscribe(pendingSubscription)
        pendingSubscription = ""
    }

    override fun onPause() {
        if (blockScreenMode == 0) {
            ifViewAttached {
                it.hideUpdateDialog()
            }
        }
    }

    override fun onResume() {
        if (blockScreenMode == 0) {
            ifViewAttached {
                it.showEmpty()
            }
        }
    }

    override fun onUpdateClicked() {
        ifViewAttached {
            it.showUpdateDialog()
            // Analytics is posted only when a view is attached, inside the same block as the
            // dialog.
            analyticsPostEvent.withEvent(
                AnalyticsEvent("New_version", "New_version", "Update"),
            ).execute {}
        }
    }

    override fun onVersionReceived(version: Int) {
        // Remote config can suppress the notification for one version code
        if (version != Firebase.remoteConfig
                .getLong("android_version_code_to_ignore_update_notification")
                .toInt() &&
            shouldShowAppUpdateDialog.isBelowLimit(version)
        ) {
            ifViewAttached {
                it.showVersion(version)
            }
        }
    }

    override fun onVersionSkipped(version: Int) {
        // The version is saved first; the analytics result callback is ignored.
        saveVersionCodeToSkip.save(version)
        analyticsPostEvent.withEvent(AnalyticsEvent("New_version", "New_version", "Skip")).execute {}
    }

    override fun onConnectivityRestored() {
        // Lets other subscribers react to restored connectivity; this presenter does not subscribe
        // to it itself.
        eventObservable.publish(EventType.CONNECTIVITY_RESTORED)
    }

    companion object
}
