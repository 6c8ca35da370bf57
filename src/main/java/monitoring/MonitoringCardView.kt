package monitoring

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

interface MonitoringCardView : LoadingView {
    /**
     * The tab can be null, so implementations must handle having no selected tab.
     */
    fun showCardSettings(
        settings: MonitoringCardSettingsDomain,
        tab: MonitoringCardSettingsDomain.Tab?
    )
}
