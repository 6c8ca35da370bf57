/*
 * Presenter for the monitoring card. On attach it reads the card settings and the selected tab
 * from the session store and hands both to the view, and afterwards writes back whatever the view
 * saves. Settings are also kept in a field so the presenter holds the latest copy, while the tab
 * is only persisted. Screen views and named actions go to analytics with empty result callbacks,
 * and the two navigation calls pass straight to the navigator.
 */
package monitoring

import app.event.EventSubscriber
import app.gateway.AppSession
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.UpdateEventListener
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import unitcard.CameFrom

class MonitoringCardPresenter(eventSubscriber: EventSubscriber,
                              private val analyticsPostEvent: PostAnalyticsEvent,
                              private val sessionRepository: AppSession,
                              private val appNavigator: Navigator,
                              private val analyticsTrackScreen: ScreenViewTask
) : EventRegistry<MonitoringCardView>(eventSubscriber),
    MonitoringCardContract, UpdateEventListener {

    private var settings: MonitoringCardSettingsDomain = MonitoringCardSettingsDomain()

    override fun trackScreen(screenName: String) {
        analyticsTrackScreen.setScreenName(screenName)
            .execute { onScreenTracked(it) }
    }

    private fun onScreenTracked(either: Either<Any, Any?>) {}

    override fun setNavigationVisible(visible: Boolean) {
        appNavigator.openOptionalScreen(visible)
    }

    override fun attachView(view: MonitoringCardView) {
        super.attachView(view)
        // Reloaded on each attach, so the view starts from the persisted values rather than from
        // the field's earlier copy.
        settings = sessionRepository.getMonitoringSettings()
        view.showCardSettings(settings, sessionRepository.getMonitoringTab())
    }

    override fun saveSettings(settings: MonitoringCardSettingsDomain) {
        this.settings = settings
        sessionRepository.setMonitoringSettings(settings)
    }

    override fun saveTab(tab: MonitoringCardSettingsDomain.Tab) {
        sessionRepository.setMonitoringTab(tab)
    }

    override fun onAction(eventName: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent(eventName))
            .execute { onEventLogged(it) }
    }

    private fun onEventLogged(either: Either<Any, Any?>) {}


    override fun openMonitoringMenu() {
        // The menu is reached through the analytics screen route, tagged with the monitoring-menu
        // origin.
        appNavigator.openAnalyticsScreen(CameFrom.CAME_FROM_MONITORING_MENU)
    }

}
