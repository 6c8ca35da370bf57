/*
 * Declares what a monitoring card presenter offers its view: screen tracking, navigation
 * visibility, saving card settings and the selected tab, and opening the monitoring menu.
 */
package monitoring

import app.navigation.UpdateEventListener
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import app.mvp.BasePresenter2

interface MonitoringCardContract : BasePresenter2<MonitoringCardView>, UpdateEventListener {
    fun trackScreen(screenName: String)
    fun setNavigationVisible(visible: Boolean)
    fun saveSettings(settings: MonitoringCardSettingsDomain)
    fun saveTab(tab: MonitoringCardSettingsDomain.Tab)
    fun openMonitoringMenu()
}
