/*
 * Presenter contract for unit history: loading events by day offset, refreshing a unit, tracking
 * loading state and loading settings.
 */
package app.unit.history

import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface HistoryPresenter : BasePresenter2<UnitHistoryView>, UpdateEventListener {

    fun loadEvents(unitId: Long, dayOffset: Int)

    fun updateUnit(unitId: Long, reload: Boolean = false)

    fun setLoadingState(state: Int)

    fun loadSettings(unitId: Long)
}
