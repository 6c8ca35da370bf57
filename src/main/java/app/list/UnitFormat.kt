/*
 * Turns raw measurements into localized text whose units depend on a mode: areas, heights,
 * lengths, signed time intervals and speeds. formatDistance and formatLength first pick a unit and
 * its scaled value. They then let decimalPattern choose a printf pattern and run String.format
 * with that pattern and the value. formatInterval picks the largest unit that fits and passes its
 * text to styleText. styleText, like styleUnitText, alternates two text appearances over the
 * pieces of a string.
 */
package app.list

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import com.jalberix.wialon_local_1504.R
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

// Modes 0 and 3 use metric units, all others imperial ones.
fun formatDistance(meters: Double?, mode: Int, context: Context): String {
    // Metric modes read the input as square metres; the other modes read the same number as square
    // feet, with no conversion between the two.
    val useMetric = mode == 0 || mode == 3
    // Square metres become hectares: 25000 gives 2.5, printed with "%.3f" as 2.500 ha.
    var actualValue: Double = (meters ?: 0.0) / 10000
    var valueString = decimalPattern(actualValue.toInt())
    var unitString = context.getString(R.string.ha)

    if (!useMetric) {
        val totalFeet: Double = meters ?: 0.0
        // Above 25000 square feet the value becomes square miles, so 55,756,800 gives 2.000 mi2.
        if (totalFeet > 25000) {
            // Square feet per square mile
            val totalMiles = totalFeet / (5280 * 5280)
            valueString = decimalPattern(totalMiles.toInt())
            unitString = context.getString(R.string.mi2)
            actualValue = totalMiles
        }
        else {
            val totalSquareFeet: Double = totalFeet
            valueString = decimalPattern(totalFeet.toInt())
            unitString = context.getString(R.string.ft2)
            actualValue = totalSquareFeet
        }
    }

    // The value string is a printf pattern, so the unit text becomes part of the format string and
    // actualValue fills its one placeholder.
    return String.format(
        Locale.getDefault(),
        "$valueString $unitString",
        actualValue,
    )
}

fun formatHeight(mode: Int, height: Int, context: Context): String {
    val useMetric = mode == 0 || mode == 3
    // Imperial modes convert metres to feet and round, so 100 gives 328.
    val heightFormatted = if (!useMetric) (height * 3.28084).roundToInt() else height

    return String.format("%s %s", heightFormatted.format(), context.getString(if (useMetric) R.string.m else R.string.ft))
}

/**
 * i is a signed interval in milliseconds, and oneDay is the point where the hours-and-minutes form
 * gives way to days and hours. Every branch truncates, so 59,999 ms shows as 59 seconds.
 */
fun formatInterval(context: Context, i: Long, primaryTextAppearance: Int, textAppearance: Int, oneDay: Long): Spanned {
    var interval = i
    // The sign is kept apart and only the magnitude picks the unit, so -90,000 ms gives "-"
    // followed by 1 minute.
    val negativeSign = if (interval < 0) "-" else ""
    if (interval < 0) {
        interval = -interval
    }

    if (interval < 60 * 1000) {
        val seconds = (interval / 1000).format()
        val text = negativeSign + String.format(context.getString(R.string.events_interval_seconds), seconds)
        return styleText(context, text, primaryTextAppearance, textAppearance)
    }
    if (interval < 60 * 60 * 1000) {
        val minutes = (interval / (60 * 1000)).format()
        val text = negativeSign + String.format(context.getString(R.string.events_interval_minutes), minutes)
        return styleText(context, text, primaryTextAppearance, textAppearance)
    }

    if (interval < oneDay) {
        // Example: 3,750,000 ms gives 1 hour and 62 - 60 = 2 minutes.
        val hours = interval / (60 * 60 * 1000)
        val minutes = ((interval / (60 * 1000)) - (hours * 60)).format()
        val text = negativeSign + String.format(
            context.getString(R.string.events_interval_hours_minutes),
            NumberFormat.getInstance(Locale.getDefault()).format(hours),
            minutes
        )
        return styleText(context, text, primaryTextAppearance, textAppearance)
    }

    // Days use a fixed 24-hour divisor that does not depend on oneDay. For example, 90,061,000 ms
    // gives 1 day and 25 - 24 = 1 hour.
    val days = interval / (24 * 60 * 60 * 1000)
    val hours = ((interval / (60 * 60 * 1000)) - (days * 24)).format()
    val text = negativeSign + String.format(
        context.getString(R.string.events_interval_days_hours),
        NumberFormat.getInstance(Locale.getDefault()).format(days),
        hours,
    )
    return styleText(context, text, primaryTextAppearance, textAppearance)
}

/**
 * Returns a printf pattern, not text. An integer part of 1000 or more prints with no decimals;
 * anything less, negative values included, prints with three.
 */
fun decimalPattern(value: Int): String {
    return if (value >= 1000) "%.0f" else "%.3f"
}

fun formatLength(meters: Double?, mode: Int, context: Context): String {
    val useMetric = mode == 0 || mode == 3
    val actualValue = meters ?: 0.0
    // At exactly 1000 m the value stays in metres, since the switch to km needs more than 1000.
    var text = decimalPattern(actualValue.toInt()) + " " + context.getString(R.string.m)
    var valueMetric = actualValue

    if (useMetric) {
        // Example: 1500 m gives 1.5, printed as 1.500 km.
        if (actualValue > 1000) {
            text = decimalPattern((actualValue / 1000).toInt()) + " " + context.getString(R.string.km)
            valueMetric = actualValue / 1000
        }
    } else {
        // Imperial modes read the input as feet, and above 5000 the value becomes miles, so 10560
        // gives 2.000 mi.
        if (actualValue > 5000) {
            text = decimalPattern((actualValue / 5280).toInt()) + " " + context.getString(R.string.mi)
            valueMetric = actualValue / 5280
        } else {
            text = decimalPattern(actualValue.toInt()) + " " + context.getString(R.string.ft)
            valueMetric = actualValue
        }
    }

    return String.format(Locale.getDefault(), text, valueMetric)
}

/**
 * Splits a value-and-unit text into pieces. Even-indexed pieces get primaryTextAppearance and
 * odd-indexed ones get textAppearance.
 */
fun styleUnitText(context: Context, text: String, primaryTextAppearance: Int, textAppearance: Int): Spanned {
    // Texts containing ". m." keep their last five characters as the unit part
    val data: MutableList<String> = if (text.contains(". m.")) {
        val number = text.trim()
        val measurement = text.substring(text.length - 5)
        number.splitNonEmpty(measurement).toMutableList()
    } else {
        text.trim().split(" ").toMutableList()
    }
    data[0].trimEnd().trimStart()
    // The newline put before the second piece makes the unit wrap onto the line below the number.
    if (data.size > 1) {
        data[1] = "\n" + data[1].trimEnd().trimStart()
    }

    val result = SpannableStringBuilder()

    for (i in data.indices) {
        if (i % 2 == 0) {
            var str = SpannableString(data[i])

            if (i != 0) {
                str = SpannableString("" + data[i])
            }

            str.setSpan(TextAppearanceSpan(context, primaryTextAppearance), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            result.append(str)
        } else {
            val str = SpannableString("" + data[i])
            str.setSpan(TextAppearanceSpan(context, textAppearance), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            result.append(str)
        }
    }

    return result
}

/**
 * Words at even positions get primaryTextAppearance and, after the first, a leading plain space.
 * Words at odd positions follow a space styled ShortSpace and get textAppearance, so "5 min"
 * yields "5", a short space, then "min". Two spaces in a row produce an empty piece that still
 * takes a position and shifts the alternation.
 */
fun styleText(context: Context, text: String, primaryTextAppearance: Int, textAppearance: Int): Spanned {
    val data = text.trim().split(" ")
    val result = SpannableStringBuilder()

    for (i in data.indices) {
        if (i % 2 == 0) {
            var str = SpannableString(data[i])

            if (i != 0) {
                str = SpannableString(" " + data[i])
            }

            str.setSpan(TextAppearanceSpan(context, primaryTextAppearance), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            result.append(str)
        } else {
            val str = SpannableString(data[i])
            val space = SpannableString(" ")
            space.setSpan(TextAppearanceSpan(context, R.style.ShortSpace), 0, space.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            str.setSpan(TextAppearanceSpan(context, textAppearance), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            result.append(space)
            result.append(str)
        }
    }

    return result
}

/**
 * Multiplies by 1.609344 and truncates, so 100 gives 160.
 */
fun convertUp(speed: Long): Long = (speed * 1.609344).toLong()

/**
 * The result is truncated toward zero: 100 gives 62.
 */
fun convertDown(speed: Long): Long = (speed / 1.609344).toLong()
