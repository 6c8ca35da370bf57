/*
 * Extension helpers turn UnitModel and SensorState2 fields into display strings and styled
 * AnnotatedStrings for a unit card. Most time helpers measure age against serverTimeInMs:
 * lastMessageTime and position.time are multiplied by 1000 first, while from_t_ms is used directly
 * as milliseconds. The @Composable helpers read AppTheme colors, so they can only be called during
 * composition. Styled output always pairs a primary SemiBold span with a secondary Medium span
 * through formatTwoParts, or falls back to formatOneFont when the text does not split as expected.
 */
package app.ui.unit

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import app.list.DateFormatter
import app.list.formatNumber
import app.model.SensorState2
import app.model.TripMode
import app.model.UnitModel
import app.model.getTripMode
import com.jalberix.wialon_local_1504.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import theme.AppTheme
import theme.textSize

/**
 * A numeric value is rounded to a whole number by %.0f, so "12.6" becomes "13" plus the kWh label,
 * and a non-numeric value is returned unchanged.
 */
fun SensorState2.formatKwh(context: Context): String {
    val num = value.toDoubleOrNull()
    return if (num != null) {
        "%.0f %s".format(num, context.getString(R.string.kwh))
    } else value
}

/**
 * Negative readings are dropped before summing, so {10.4, -1, 5.3} sums to 15.7 and shows as "16"
 * plus the kWh label. The result is null when the map is missing or every value is negative.
 */
fun UnitModel.sumKwh(context: Context): String? {
    val charge = state?.chargeLevel
        ?.filterValues { it >= 0 }
    if (!charge.isNullOrEmpty()) {
        val filteredSum = charge
            .values
            .sum()
        return "%.0f %s".format(filteredSum, context.getString(R.string.kwh))
    }
    return null
}

/**
 * The result is null when attachedDrivers is null, and an empty list gives an empty string.
 */
fun UnitModel.joinDrivers(): String? {
    return attachedDrivers?.joinToString(", ") { it.name }
}

/**
 * The absolute value picks the unit bucket and the sign is prefixed to the resource pattern, so
 * "-" sticks to the first token. Seconds, minutes and hours are truncated, not rounded, so 59_999
 * ms shows 59 seconds.
 */
@Composable
fun Long.formatDuration(
    context: Context,
    primaryColor: Color = AppTheme.colors.textColor,
    secondaryColor: Color = AppTheme.colors.secondaryTextColor,
): AnnotatedString {
    val isNegative = this < 0
    val sign = if (isNegative) "-" else ""
    val absDuration = if (isNegative) -this else this

    if (absDuration < 60_000) {
        val seconds = absDuration / 1000
        return (sign + context.getString(R.string.events_interval_seconds))
            .format(seconds.formatNumber())
            .formatTwoFonts()
    } else if (absDuration < 3_600_000) {
        val minutes = absDuration / 60_000

        return (sign + context.getString(R.string.events_interval_minutes))
            .format(minutes.formatNumber())
            .formatTwoFonts()
    } else if (absDuration < 86_400_000) {
        // Minutes are the remainder within the hour: 5_400_000 ms gives 1 hour and 90 - 60 = 30
        // minutes.
        val hours = (absDuration / 3_600_000)
        val minutes = (absDuration / 60_000) - 60 * hours
        val hoursStr = NumberFormat.getInstance(Locale.getDefault()).format(hours)
        val minutesStr = minutes.formatNumber()
        val text = (sign + context.getString(R.string.events_interval_hours_minutes))
            .format(hoursStr, minutesStr)
        // Four tokens are expected, alternating number and unit, as in "1 h 30 min". Numbers get
        // the primary style and units the secondary one. Any other token count falls back to
        // formatTwoFonts.
        val parts = text.split(" ")
        if (parts.size == 4) {
            return buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = primaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.SemiBold
                    )
                ) {
                    append(parts[0])
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = secondaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(parts[1])
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = primaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.SemiBold
                    )
                ) {
                    append(parts[2])
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = secondaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(parts[3])
                }
            }
        } else {
            return text.formatTwoFonts()
        }
    } else {
        // Hours are the remainder within the day: 90_000_000 ms gives 1 day and 25 - 24 = 1 hour.
        val days = (absDuration / 86_400_000)
        val hours = (absDuration / 3_600_000) - 24 * days
        val daysStr = NumberFormat.getInstance(Locale.getDefault()).format(days)
        val hoursStr = hours.formatNumber()
        val text = (sign + context.getString(R.string.events_interval_days_hours))
            .format(daysStr, hoursStr)
        val parts = text.split(" ")
        // The same four-token number and unit styling is used as in the hours branch, with the
        // same fallback.
        if (parts.size == 4) {
            return buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = primaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.SemiBold
                    )
                ) {
                    append(parts[0])
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = secondaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(parts[1])
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = primaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.SemiBold
                    )
                ) {
                    append(parts[2])
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = secondaryColor,
                        fontSize = textSize,
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(parts[3])
                }
            }
        } else {
            return text.formatTwoFonts()
        }
    }
}

/**
 * A fuelType of 0 selects litres. Any other value selects gallons. Rounding and the non-numeric
 * fallback match formatKwh.
 */
fun SensorState2.formatFuelVolume(fuelType: Int, context: Context): String {
    val num = value.toDoubleOrNull()
    return if (num != null) {
        "%.0f %s".format(
            num,
            if (fuelType == 0) {
                context.getString(R.string.sensor_lt)
            } else {
                context.getString(R.string.sensor_gal)
            }
        )
    } else value
}

/**
 * Null unless both serverTimeInMs and lastMessageTime are present.
 */
@Composable
fun UnitModel.formatLastMessageTime(context: Context): LastMessageTime? {
    val resources = context.resources
    if (serverTimeInMs != null && lastMessageTime != null) {
        // lastMessageTime is in seconds. The difference is clamped at zero, so a message stamped
        // ahead of server time reads as 0 seconds.
        val diffMs = (
                serverTimeInMs!! - lastMessageTime * 1000
                ).coerceAtLeast(0)
        val timeAgoString =
            if (diffMs < 60 * 1000) {
                String.format(resources.getString(R.string.events_interval_seconds),
                    (diffMs / 1000).formatNumber()
                )
            } else if (diffMs < 60 * 60 * 1000) {
                String.format(resources.getString(R.string.events_interval_minutes),
                    (diffMs / (60 * 1000)).formatNumber()
                )
            } else if (diffMs < 24 * 60 * 60 * 1000) {
                String.format(resources.getString(R.string.hours_ago),
                    (diffMs / (60 * 60 * 1000)).formatNumber()
                )
            } else {
                String.format(resources.getString(R.string.days_ago),
                    (diffMs / (24 * 60 * 60 * 1000)).formatNumber()
                )
            }
        // The text buckets use strict < but the color buckets use <=. At exactly 3_600_000 ms the
        // text reads as 1 hour while the color is still recentColor. A 300_000 ms gap gives "5"
        // minutes with freshColor.
        val timeAgoColor = if (diffMs <= 5 * 60 * 1000) {
            AppTheme.colors.freshColor
        } else if (diffMs <= 60 * 60 * 1000) {
            AppTheme.colors.recentColor
        } else if (diffMs <= 24 * 60 * 60 * 1000) {
            AppTheme.colors.dayColor
        } else {
            AppTheme.colors.oldColor
        }
        return LastMessageTime(timeAgoString, timeAgoColor)
    }
    return null
}

/**
 * Despite its name, this formats state.distanceWithMetrics. It runs only in TRIP or STOP mode or
 * when state.distance is set. The text must be exactly "value unit". Any other shape falls through
 * to null.
 */
fun UnitModel.formatSpeed(context: Context): String? {
    if (this.getTripMode() == TripMode.TRIP || this.getTripMode() == TripMode.STOP ||
        state?.distance != null
    ) {
        state?.distanceWithMetrics?.let { distanceWithMetrics ->
            val parts = distanceWithMetrics.split(" ")
            if (parts.size == 2) {
                // Parsing as an integer first means the zero branch below is reached only when the
                // first token parses as integer zero.
                var value: Number? = parts[0].toIntOrNull()
                if (value == null) {
                    value = parts[0].toFloatOrNull()
                }
                val metrics = parts[1]
                val isMetrix = userMeasureSystem == 0 || userMeasureSystem == 3
                return if (value == null) {
                    null
                } else if (value == 0) {
                    // A zero value is hidden while parking. Otherwise it is shown only if
                    // position.time is under 604_800_000 ms (seven days) behind server time.
                    if (this.getTripMode() == TripMode.PARKING) {
                        null
                    } else {
                        val unitTime = position?.time
                        val serverTime = serverTimeInMs
                        // Values older than a week are not shown
                        if (unitTime != null && serverTime != null) {
                            if (serverTime - unitTime * 1000 >= 7 * 24 * 60 * 60 * 1000) {
                                return null
                            } else {
                                value.formatNumber() + " " + metrics
                            }
                        } else {
                            null
                        }
                    }
                } else {
                    // Only a known non-metric system (not null, 0 or 3) converts a km unit to
                    // miles, rounding up to two decimals: "10 km" gives 10 / 1.609344 = 6.2137...,
                    // shown as 6.22 mi.
                    if (userMeasureSystem != null && !isMetrix && metrics.contains(context.getString(R.string.km))) {
                        val unitConversionKoefficient = 1.609344
                        val newMetrics = context.getString(R.string.mi)
                        val formattedValue = BigDecimal("${value.toFloat() / unitConversionKoefficient}")
                            .setScale(2, RoundingMode.UP)
                            .toFloat()
                        formattedValue.formatNumber() + " " + newMetrics
                    } else {
                        value.formatNumber() + " " + metrics
                    }
                }
            }
        }
    }
    return null
}

/**
 * Returns milliseconds since from_t_ms, treating 0 as absent. The result is not clamped, so a
 * start after server time is negative, which formatDuration shows with a "-" sign.
 */
fun UnitModel.getIdleDuration(): Long? {
    val idleStart = state?.from_t_ms
    val serverTime = serverTimeInMs

    if (idleStart != null && idleStart != 0L && serverTime != null) {
        return serverTime - idleStart
    }

    return null
}

/**
 * Returns null when from_t_ms is null or 0, or when server time or serverTimeZone is missing.
 */
fun UnitModel.formatEventTime(context: Context): String? {
    val time = state?.from_t_ms

    if (time != null && time != 0L) {
        val serverTimeInMs = serverTimeInMs

        if (serverTimeInMs != null) {
            val tz = serverTimeZone ?: return null
            val calendarUnixTime = Calendar.getInstance(tz).apply { this.time = Date(time) }
            val calendarServerTime = Calendar.getInstance(tz).apply {
                this.time = Date(serverTimeInMs)
            }

            // Both instants are compared in the server time zone by era, year and day of year. The
            // same day shows only the time, and any other day shows day and month.
            return if (calendarUnixTime.get(Calendar.ERA) == calendarServerTime.get(Calendar.ERA) &&
                calendarUnixTime.get(Calendar.YEAR) == calendarServerTime.get(Calendar.YEAR) &&
                calendarUnixTime.get(Calendar.DAY_OF_YEAR) == calendarServerTime.get(Calendar.DAY_OF_YEAR)
            ) {
                val formattedString = DateFormatter.formatTime(context, time, tz)
                val amPmString =
                    DateFormatter
                        .formatAmPm(time, tz).lowercase(Locale.ROOT)

                val formattedLowercase = formattedString.lowercase(Locale.ROOT)

                // Same day: show only the time, with the am/pm marker stripped of whitespace
                val idx = formattedLowercase.indexOf(amPmString)
                // Only whitespace inside the marker is removed, and any text after its first
                // occurrence is dropped: "3:05 p. m." becomes "3:05 p.m.".
                val formattedText = if (idx != -1) {
                    (formattedLowercase.substringBefore(amPmString)) + amPmString.replace("\\s".toRegex(), "")
                } else {
                    formattedLowercase
                }

                formattedText
            } else {
                DateFormatter.formatDayMonth(time, tz)
            }
        }
    }

    return null
}

/**
 * Splitting on " (" first keeps a parenthesised unit whole, so "12.5 (km/h)" styles "12.5" and
 * "(km/h)". Otherwise the text must be exactly two space-separated tokens, such as "5 min".
 * Anything else is rendered in a single style.
 */
@Composable
fun String.formatTwoFonts(
    primaryColor: Color = AppTheme.colors.textColor,
    secondaryColor: Color = AppTheme.colors.secondaryTextColor,
): AnnotatedString {

    val parts = this.split(" (", limit = 2)

    return if (parts.size == 2) {
        val valuePart = parts[0]
        val unitPart = "(" + parts[1]
        formatTwoParts(valuePart, unitPart, primaryColor, secondaryColor)
    } else {
        val parts = this.split(" ")
        if (parts.size == 2) {
            val valuePart = parts[0]
            val unitPart = parts[1]
            formatTwoParts(valuePart, unitPart, primaryColor, secondaryColor)
        } else {
            formatOneFont(this, primaryColor)
        }
    }
}

/**
 * The whole text gets the primary SemiBold style used for value parts elsewhere.
 */
fun formatOneFont(text: String, primaryColor: Color): AnnotatedString {
    return buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = primaryColor,
                fontSize = textSize,
                fontWeight = FontWeight.SemiBold
            )
        ) {
            append(text)
        }
    }
}

/**
 * Shows position.accuracy as the speed figure. The result is null when position or server time is
 * missing, or when position.time is seven days or more old. A null measure system counts as metric
 * (0). Non-metric values are scaled by 0.62137 and rounded: 100 becomes 62 mph.
 */
fun UnitModel.formatSpeedValue(context: Context): String? {
    val position = position
    return if (position == null ||
        serverTimeInMs == null ||
        serverTimeInMs!! - position.time * 1000 >= 7 * 24 * 60 * 60 * 1000
    ) {
        null
    } else {
        val distance = position.accuracy
        val measureSystem = userMeasureSystem ?: 0
        val isKm = measureSystem == 0 || measureSystem == 3
        (if (isKm) distance else (distance * 0.62137).roundToInt()).formatNumber() +
                " " + if (isKm) context.getString(R.string.km_h) else context.getString(R.string.mph)
    }
}

/**
 * The value gets primary SemiBold and the unit gets secondary Medium, joined by one space.
 */
private fun formatTwoParts(
    valuePart: String,
    unitPart: String,
    primaryColor: Color,
    secondaryColor: Color,
): AnnotatedString {
    return buildAnnotatedString {
        withStyle(
            SpanStyle(
                color = primaryColor,
                fontSize = textSize,
                fontWeight = FontWeight.SemiBold
            )
        ) {
            append(valuePart)
        }
        append(" ")
        withStyle(
            SpanStyle(
                color = secondaryColor,
                fontSize = textSize,
                fontWeight = FontWeight.Medium
            )
        ) {
            append(unitPart)
        }
    }
}

/**
 * Ignition is reported only when from_t_ms is set and non-zero. Otherwise the state counts as
 * unknown (null).
 */
fun UnitModel.getEngineState(): Boolean? {
    return if (state?.from_t_ms != null && state?.from_t_ms != 0L) {
        state?.ignition
    } else null
}

/**
 * Negative levels are excluded before summing, so {20.4, 15.0, -1} gives 35.4, shown as "35".
 */
fun UnitModel.sumFuelVolume(context: Context): String? {
    val fuel = state?.fuelLevel
        ?.filterValues { it >= 0 }
    if (!fuel.isNullOrEmpty()) {
        // Only a measure system of 0, or a null one, selects litres. Every other value, including
        // 3, selects gallons, unlike the speed helpers, which treat 3 as metric.
        val index = userMeasureSystem
            ?.let { value ->
                when {
                    value == 0 -> 0
                    else -> 1
                }
            } ?: 0
        val filteredSum = fuel
            .values
            .sum()
        return "%.0f %s".format(
            filteredSum,
            if (index == 0) {
                context.getString(R.string.sensor_lt)
            } else {
                context.getString(R.string.sensor_gal)
            }
        )
    }
    return null
}

/**
 * A unit counts as unavailable with no last message time, or when it has neither a position nor a
 * from_t_ms value.
 */
fun UnitModel.isNotAvailable(): Boolean {
    return lastMessageTime == null || (position == null && state?.from_t_ms == null)
}
