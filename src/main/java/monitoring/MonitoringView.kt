/*
 * Callbacks the monitoring presenter uses to push converted unit models, card settings with an
 * optional tab, and zone refreshes.
 */
package monitoring

import app.model.UnitModel
import app.navigation.BaseMvpView
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

interface MonitoringView : BaseMvpView {
    fun showUnits(units: List<UnitModel>)
    fun showCardSettings(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab?)
    fun refreshZones()
}
