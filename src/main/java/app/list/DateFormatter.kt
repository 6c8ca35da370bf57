/*
 * Formats timestamps as display text in a caller-given time zone, using the device's 12/24-hour
 * setting or the default locale. formatRelativeDateTime takes seconds and compares them with the
 * server's current time to choose a today, yesterday or full-date label. The other methods take
 * milliseconds and pass them straight to a formatter. Each call builds its own formatter and
 * calendar objects, so no state is shared between calls and no call order matters.
 */
package app.list

import android.content.Context
import android.text.format.DateUtils
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon_local_1504.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

object DateFormatter {
    /**
     * timestamp is in seconds while serverTime.timeInMs is in milliseconds. A message on the
     * current or previous server day shows a label plus the time only; any other message shows
     * day, month and time, all in the server's zone rather than the device's.
     */
    fun formatRelativeDateTime(context: Context, timestamp: Long, serverTime: ServerTime): String {
        val datetimeMs = timestamp * 1000
        val messageDate = Date(datetimeMs)
        val now = serverTime.timeInMs

        // The defaults assume a 24-hour clock. The 12-hour patterns below replace both formatters
        // together when the device says otherwise, so the two always agree.
        var messageTimeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        var remoteMessageFormat: SimpleDateFormat = SimpleDateFormat("d MMM HH:mm", Locale.getDefault())

        val is24HourFormat: Boolean = android.text.format.DateFormat.is24HourFormat(context)

        if (!is24HourFormat) {
            messageTimeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
            remoteMessageFormat = SimpleDateFormat("d MMM hh:mm a", Locale.getDefault())
        }

        // Both formatters and both calendars use the server's zone, so the printed time and the
        // day comparison refer to the same calendar day.
        messageTimeFormat.timeZone = serverTime.timeZone
        remoteMessageFormat.timeZone = serverTime.timeZone

        val calendarNow = Calendar.getInstance(serverTime.timeZone)
        calendarNow.timeInMillis = now
        // Example: now on day 45 and the message on day 44 of the same year gives 1, labelled
        // yesterday. A message on day 46 gives -1 and falls to the full format.
        val dayNow = calendarNow.get(Calendar.DAY_OF_YEAR)

        val calendarMessage = Calendar.getInstance(serverTime.timeZone)
        calendarMessage.timeInMillis = datetimeMs
        val dayMessage = calendarMessage.get(Calendar.DAY_OF_YEAR)

        val dateOut: String
        val resources = context.resources

        // The day of the year is compared only within the same year; other years fall to the full
        // date. A message from 31 December seen on 1 January falls to the full date, as do future
        // timestamps.
        when (if (calendarNow.get(Calendar.YEAR) == calendarMessage.get(Calendar.YEAR)) dayNow - dayMessage else -1) {
            0 -> {
                dateOut = resources.getString(R.string.today) + " " + messageTimeFormat.format(messageDate)
            }

            1 -> {
                dateOut = resources.getString(R.string.yesterday) + " " + messageTimeFormat.format(messageDate)
            }

            else -> {
                dateOut = remoteMessageFormat.format(messageDate)
            }
        }

        return dateOut
    }

    /**
     * Here timestamp is in milliseconds. The pattern comes from the device's locale and its
     * 12/24-hour setting.
     */
    fun formatTime(context: Context, timestamp: Long, tz: TimeZone): String {
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        timeFormat.timeZone = tz
        return timeFormat.format(Date(timestamp)).toString()
    }

    /**
     * An equal start and end make formatDateRange print one date with year and abbreviated names.
     * The weekday is added unless showWeekday is false. The zone is passed as its display name
     * string.
     */
    fun formatDateTime(context: Context, timestamp: Long, tz: SimpleTimeZone, showWeekday: Boolean = true): String {
        var flags: Int = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_ALL
        if (showWeekday) flags = flags or DateUtils.FORMAT_SHOW_WEEKDAY
        // A new Formatter is made on each call; the 50-character builder only sets its starting
        // capacity.
        val formatter = Formatter(StringBuilder(50), Locale.getDefault())
        return DateUtils.formatDateRange(context, formatter, timestamp, timestamp, flags, tz.displayName).toString()
    }

    fun formatTimeWithSeconds(context: Context, timestamp: Long, tz: TimeZone, showSeconds: Boolean): String {
        // Without seconds the result is exactly that of formatTime.
        if (!showSeconds) return formatTime(context, timestamp, tz)
        val is24Hour = android.text.format.DateFormat.is24HourFormat(context)
        val pattern = if (is24Hour) "HH:mm:ss" else "hh:mm:ss a"
        // The date format symbols come from the system time format, so the AM/PM markers follow
        // its locale. The cast requires that format to be a SimpleDateFormat.
        val sdf = SimpleDateFormat(pattern, (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).dateFormatSymbols).apply {
            this.timeZone = tz
        }
        return sdf.format(Date(timestamp)).toString()
    }

    fun formatDateRange(context: Context, timestamp: Long, tz: TimeZone): String {
        // Start and end are the same instant, so the result is one abbreviated date with weekday
        // and no year.
        val flags: Int = DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL

        val formatter = Formatter(StringBuilder(50), Locale.getDefault())

        return DateUtils.formatDateRange(context, formatter, timestamp, timestamp, flags, tz.displayName).toString()
    }

    fun formatDay(timestamp: Long, tz: SimpleTimeZone): String {
        // No locale is given, so the default locale's names and digits apply. format receives the
        // Long as a Number holding milliseconds, as in the pattern helpers below.
        val sdf: SimpleDateFormat = SimpleDateFormat("dd")

        sdf.timeZone = tz

        return sdf.format(timestamp).toString()
    }

    fun formatMonth(timestamp: Long, tz: SimpleTimeZone): String {
        val sdf: SimpleDateFormat = SimpleDateFormat("MMM")

        sdf.timeZone = tz

        return sdf.format(timestamp).toString()
    }

    /**
     * Only the AM/PM marker is printed, in the default locale's wording.
     */
    fun formatAmPm(timestamp: Long, tz: SimpleTimeZone): String {
        val sdf: SimpleDateFormat = SimpleDateFormat("a")

        sdf.timeZone = tz

        return sdf.format(timestamp).toString()
    }

    fun formatWeekday(timestamp: Long, tz: SimpleTimeZone): String {
        val sdf: SimpleDateFormat = SimpleDateFormat("EE")

        sdf.timeZone = tz

        return sdf.format(timestamp).toString()
    }

    fun formatDayMonth(timestamp: Long, tz: SimpleTimeZone): String {
        val sdf: SimpleDateFormat = SimpleDateFormat("dd MMM")

        sdf.timeZone = tz

        return sdf.format(timestamp).toString()
    }

    /**
     * A null zone leaves the formatter on the JVM default zone.
     */
    fun formatWithPattern(timestamp: Long, pattern: String, tz: SimpleTimeZone?): String {
        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)

        if (tz != null) sdf.timeZone = tz

        return sdf.format(timestamp).toString()
    }

    fun formatFullDate(timestamp: Long, tz: TimeZone): String {
        // This method names the default locale explicitly and wraps the timestamp in a Date before
        // formatting.
        val sdf = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        sdf.timeZone = tz
        return sdf.format(Date(timestamp))
    }
}
