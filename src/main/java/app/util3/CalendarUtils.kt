/*
 * Computes server-day boundaries and elapsed time from a server timestamp and zone, using one
 * shared Calendar that the two day functions create lazily on first use. Day shifting runs on that
 * shared calendar, while start and end of day are computed on fresh Calendar instances in the zone
 * passed in. Because the shared calendar is created only once, it keeps the zone and Sunday week
 * start from its first initialization. shiftDays must not be called before getDayBoundsSeconds or
 * getMinutesUntilDayEnd has run once.
 */
package app.util3

import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone

object CalendarUtils {

    private var calendar: Calendar? = null

    private const val SECOND_MILLIS = 1000
    private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private const val DAY_MILLIS = 24 * 60 * MINUTE_MILLIS

    private var mFirstDayOfWeek = Calendar.MONDAY

    private fun endOfDay(date: Date, timeZone: SimpleTimeZone): Date {
        val calendar = Calendar.getInstance(timeZone)
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.time
    }

    private fun startOfDay(date: Date, timeZone: SimpleTimeZone): Date {
        val calendar = Calendar.getInstance(timeZone)
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    private fun initCalendar(serverTimeMillis: Long, timeZone: SimpleTimeZone) {
        calendar = Calendar.getInstance(timeZone)
        calendar!!.timeInMillis = serverTimeMillis
        applyFirstDayOfWeek()
    }

    private fun applyFirstDayOfWeek() {
        mFirstDayOfWeek = Calendar.SUNDAY
        calendar!!.firstDayOfWeek = mFirstDayOfWeek
    }

    fun shiftDays(dayDelta: Int, serverTimeMillis: Long): Date {
        calendar!!.timeInMillis = serverTimeMillis
        calendar!!.add(Calendar.DAY_OF_MONTH, dayDelta)
        return calendar!!.time
    }

    /**
     * Example: dayDelta -1 gives the previous server day, where from is its 00:00:00.000 in
     * seconds and to is 23:59:59, which is 86399 seconds later on a 24-hour day because the
     * division drops the 999 ms.
     */
    fun getDayBoundsSeconds(dayDelta: Int, serverTime2: ServerTime2): LongArray {
        if (calendar == null) {
            initCalendar(serverTime2.seconds * 1000, serverTime2.timeZone)
        }

        val date = shiftDays(dayDelta, serverTime2.seconds * 1000)
        val from = startOfDay(date, serverTime2.timeZone)
        val to = endOfDay(date, serverTime2.timeZone)
        return longArrayOf(from.time / 1000, to.time / 1000)
    }

    fun getMinutesUntilDayEnd(serverTime2: ServerTime2): Long {
        if (calendar == null) {
            initCalendar(serverTime2.seconds * 1000, serverTime2.timeZone)
        }

        val calendarDayStartServer =
            Calendar.getInstance(serverTime2.timeZone).also { calendar ->
                calendar.time = startOfDay(shiftDays(0, serverTime2.seconds * 1000), serverTime2.timeZone)
            }
        val calendarNowDevice = Calendar.getInstance(serverTime2.timeZone).also { calendar ->
            calendar.time = Date(serverTime2.seconds * 1000)
        }

        // Gives the minutes elapsed since the start of the current server day, for example 630 at
        // 10:30.
        return (calendarNowDevice.timeInMillis - calendarDayStartServer.timeInMillis) / 1000 / 60
    }
}
