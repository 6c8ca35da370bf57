package app.unit.history

import app.util3.ServerTime2

/**
 * [offsetFromNow] is also used by [PeriodAdapter] as the item view type.
 */
data class CalendarDate(val offsetFromNow: Int, val date: ServerTime2) {
    /**
     * The label says Calendar, not CalendarDate, so logs show Calendar(offsetFromNow=...,
     * date=...).
     */
    override fun toString(): String = "Calendar(offsetFromNow=$offsetFromNow, date=$date)"
}
