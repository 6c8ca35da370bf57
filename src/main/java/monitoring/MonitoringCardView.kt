/*
 * View side of the monitoring card, receiving settings and the saved tab, which may be null.
 */
package monitoring

import app.navigation.BaseMvpView
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

interface MonitoringCardView : BaseMvpView {
    fun showCardSettings(
        settings: MonitoringCardSettingsDomain,
        tab: MonitoringCardSettingsDomain.Tab?
    )
}
