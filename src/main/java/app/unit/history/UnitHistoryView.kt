/*
 * View contract for unit history, through which the presenter shows errors, the day calendar, and
 * initial or updated events.
 */
package app.unit.history

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.UnitEvent

interface UnitHistoryView : LoadingView {

    fun showError()

    fun showCalendar(days: List<CalendarDate>)

    fun showLoadedEvents(events: List<UnitEvent>)

    fun showUpdatedEvents(events: List<UnitEvent>)
}
