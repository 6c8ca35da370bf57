/*
 * Operations the monitoring screen's view calls on its presenter: unit loading, event subscription
 * and analytics hooks.
 */
package monitoring

import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface MonitoringContract : BasePresenter2<MonitoringView>, UpdateEventListener {
    fun refreshUnits()
    fun subscribeToEvents()
    fun onSingleUnitSelected()
    fun onGroupSelected()
    fun onUnitCentered()
    fun onSwitchSheetPosition()
}
