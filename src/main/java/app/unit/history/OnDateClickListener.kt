/*
 * Callback that receives the CalendarDate the user tapped in a date strip.
 */
package app.unit.history

interface OnDateClickListener {
    fun onDateSelected(date: CalendarDate)
}
