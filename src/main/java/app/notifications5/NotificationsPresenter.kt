package app.notifications5

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.gateway.AppSession
import app.notifications4.CheckNotificationStatusUseCase
import app.notifications4.CreateNotificationUseCase
import app.prefs.ViewState
import app.mvp.BasePresenter
import app.usecase2.AppSettingsStateTask
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import app.usecase2.SettingsFlagReader

/** Presenter of the notifications screen. Subscribes to resource access updates, posts analytics events and stores the selected tab. */
class NotificationsPresenter(
    private val sessionRepository: AppSession,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val eventSubscriber: EventSubscriber,
    private val canCrudNotification: AppSettingsStateTask,
    private val checkPushes: CheckNotificationStatusUseCase,
    private val isLocalVersionLowerThan2204: SettingsFlagReader,
    private val createNotification: CreateNotificationUseCase,
    private val analyticsTrackScreen: ScreenViewTask
) : BasePresenter<ToggleView>(), SettingsView {

    /**
     * An empty id means no subscription is held yet; ensureSubscribed relies on this.
     */
    private var subscriptionId: String = ""

    /**
     * Subscribes to access updates and refreshes the action button from the notification permissions.
     */
    override fun onSaveComplete() {
        ensureSubscribed()
        canCrudNotification.execute { result ->
            result.fold(fnLeft = { onCrudFailure(it) }, fnRight = { onCheckPushesResult(it as Boolean) })
        }
    }

    /**
     * Shows the action button only when notifications may be managed and the view state allows it.
     */
    private fun onCheckPushesResult(canCrudNotification: Boolean) {
        // The button is hidden unless all three conditions hold.
        ifViewAttached { view -> if (canCrudNotification && ViewState.canNavigate && !ViewState.isLocked) view.onVisibilityChanged(true) else view.onVisibilityChanged(false) }
    }

    /**
     * Any failure while reading permissions hides the button.
     */
    private fun onCrudFailure(failure: Failure) {
        ifViewAttached { view -> view.onVisibilityChanged(false) }
    }

    /**
     * Subscribes once to resource access updates and refreshes the view state on each of them.
     */
    private fun ensureSubscribed() {
        if (subscriptionId.isEmpty()) {
            // Each update reruns onSaveComplete, which calls back in here, so the empty check
            // keeps one subscription.
            subscriptionId = eventSubscriber.subscribe(EventType.RESOURCE_ACCESS_UPDATE) {
                onSaveComplete()
            }
        }
    }

    /**
     * Subscribes to updates and refreshes the action button when the view is attached to this presenter.
     */
    override fun attachView(view: ToggleView) {
        super.attachView(view)
        // Refreshes the button as soon as a view is attached, without waiting for an update.
        onSaveComplete()
    }

    /**
     * Tracks the notifications screen view.
     */
    override fun trackScreenView() {
        analyticsTrackScreen.setScreenName("path_notifications")
            .execute { }
    }

    override fun onAction(name: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent(name)).execute { }
    }

    override fun showDialog(currentAppName: String, currentAppId: String, currentDevice: String) {
        checkPushes.setAppInfo(currentAppName, currentAppId, currentDevice).execute { }
    }

    override fun renderState(notificationTab: NotificationTab) {
        // The tab is stored by ordinal, so HISTORY stores 0 and TEMPLATES stores 1.
        sessionRepository.setNotificationTab(notificationTab.ordinal)
    }

    /**
     * A stored value that matches no tab falls back to HISTORY.
     */
    override fun getSettings(): NotificationTab =
        when (sessionRepository.getNotificationTab()) {
            NotificationTab.HISTORY.ordinal -> NotificationTab.HISTORY
            NotificationTab.TEMPLATES.ordinal -> NotificationTab.TEMPLATES
            else -> NotificationTab.HISTORY
        }

    override fun trackEvent(analyticsEvent: AnalyticsEvent) {
        analyticsPostEvent.withEvent(analyticsEvent).execute { }
    }

    /**
     * Stops listening to resource access updates when the view is detached from the presenter.
     */
    override fun detachView() {
        super.detachView()
        // Runs after super.detach(); subscriptionId is cleared so a later attach subscribes again.
        eventSubscriber.unsubscribe(subscriptionId)
        subscriptionId = ""
    }
}
