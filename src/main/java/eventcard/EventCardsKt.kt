/*
 * Builds a list card for one unit event: a track icon beside a column of text whose content
 * depends on the event type. Registered events show only their free text, clipped to maxLines;
 * every other type shows the time, then type-specific lines, then the location. formatTime,
 * formatDuration and getSpeedUnitRes turn raw event fields into the displayed strings, using the
 * server time zone and the unit's measure system passed in by the caller. Passing onClick turns on
 * clicking, a bold title line and a divider under the card, so this one parameter switches the
 * card between list and static form.
 */
package eventcard

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R
import app.ui.divider.AppDivider
import app.unit.history.getEventTitleRes
import app.unit.history.getEventTrackIcon
import app.events.UnitEventType
import eventvalues.getValueUnits
import eventvalues.isEmptyValue
import app.ui.spacer.AppSpacer
import theme.AppTheme
import theme.AppTypography
import theme.headerTextSize
import theme.horizontalPadding
import theme.iconSpacing
import theme.verticalPadding
import app.model.UnitModel
import app.list.format
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * Lays out one event. unit is read only for the speed unit of speeding events, time only for its
 * time zone, and maxLines only limits registered-event text, leaving every other line unclipped.
 */
@Composable
fun EventCard(
    unitEventCardModel: UnitEventCardModel,
    unit: UnitModel?,
    time: ServerTime?,
    maxLines: Int = Int.MAX_VALUE,
    onClick: ((UnitEvent) -> Unit)? = null
) {
    val unitEvent = unitEventCardModel.unitEvent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.cardBackground)
            .clickable(enabled = onClick != null) {
                onClick?.invoke(unitEventCardModel.unitEvent)
            }
            .padding(horizontal = horizontalPadding, vertical = verticalPadding)
    ) {
        Image(
            painter = painterResource(getEventTrackIcon(unitEvent)),
            contentDescription = null
        )

        AppSpacer(size = iconSpacing)

        Column {
            // The event name header is shown only for clickable cards
            if (onClick != null) {
                val nameRes = getEventTitleRes(unitEvent)
                Text(
                    text = if (nameRes != null) stringResource(nameRes) else "",
                    color = AppTheme.colors.textPrimary,
                    fontSize = headerTextSize,
                    fontWeight = FontWeight.Bold,
                    lineHeight = TextUnit.Unspecified
                )
            }

            // The raw type is mapped once, and the when and the if checks below all branch on this
            // value, so an event matches at most one of the type-specific blocks.
            val eventType = UnitEventType.fromType(unitEvent.type)
            Column(modifier = Modifier.background(AppTheme.colors.cardBackground)) {
                when (eventType) {
                    UnitEventType.REGISTERED_EVENT -> {
                        Text(
                            text = unitEvent.text ?: "",
                            color = AppTheme.colors.textPrimary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = maxLines,
                            style = AppTypography.body
                        )
                    }
                    else -> {
                        // Each detail line pairs a label in the secondary colour with its value in
                        // the primary colour, built as one annotated string.
                        Text(text = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                append(stringResource(id = R.string.time) + ": ")
                            }
                            withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                // A null server time passes a null zone, so the timestamp is shown
                                // in the formatter's default zone.
                                append(formatTime(unitEvent, time?.timeZone))
                            }
                        }, style = AppTypography.body)
                        if (eventType == UnitEventType.FUELING || eventType == UnitEventType.THEFT || eventType == UnitEventType.CHARGING) {
                            // The sensor and volume lines are skipped together when the event has
                            // no sensor name.
                            if (!unitEvent.sensorName.isNullOrEmpty()) {
                                Text(text = buildAnnotatedString {
                                    withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                        append(stringResource(id = R.string.sensor) + ": ")
                                    }
                                    withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                        append(unitEvent.sensorName)
                                    }
                                }, style = AppTypography.body)
                                Text(text = buildAnnotatedString {
                                    withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                        append(stringResource(id = R.string.volume) + ": ")
                                    }
                                    withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                        val formattedValue = unitEvent.formattedValue
                                        // An empty value is shown as it is, without a unit suffix;
                                        // otherwise the value, a space and the units from
                                        // getValueUnits are joined.
                                        val valWithUnits =
                                            if (isEmptyValue(formattedValue)) formattedValue
                                            else formattedValue + " " + getValueUnits(
                                                unitEvent,
                                                LocalContext.current
                                            )
                                        append(valWithUnits)
                                    }
                                }, style = AppTypography.body)
                            }
                        }
                        if (eventType == UnitEventType.PARKING) {
                            Text(text = buildAnnotatedString {
                                withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                    append(stringResource(id = R.string.duration) + ": ")
                                }
                                withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                    // diffTime is multiplied by 1000 because formatDuration
                                    // expects milliseconds; for example 5400 becomes 5,400,000 ms
                                    // and lands in the hours-and-minutes case.
                                    append(formatDuration(unitEvent.diffTime * 1000, LocalContext.current))
                                }
                            }, style = AppTypography.body)
                        }
                        if (eventType == UnitEventType.SPEEDING) {
                            Text(text = buildAnnotatedString {
                                withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                    append(stringResource(id = R.string.speed_limit) + ": ")
                                }
                                withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                    // A missing limit is shown as 0 rather than leaving the value
                                    // blank.
                                    append(unitEvent.limit?.toString() ?: "0")
                                    append(" ")
                                    // Without a unit the measure system defaults to 0, which
                                    // counts as metric, so km/h is shown.
                                    append(stringResource(id = getSpeedUnitRes(unit?.measureSystem ?: 0)))
                                }
                            }, style = AppTypography.body)
                            Text(text = buildAnnotatedString {
                                withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                    append(stringResource(id = R.string.exceeded_by) + ": ")
                                }
                                withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                    append(unitEvent.speedingValue?.toString() ?: "0")
                                    append(" ")
                                    append(stringResource(id = getSpeedUnitRes(unit?.measureSystem ?: 0)))
                                }
                            }, style = AppTypography.body)
                        }
                        // The location line closes every non-registered event, whatever its type.
                        Text(text = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = AppTheme.colors.textSecondary)) {
                                append(stringResource(id = R.string.location) + ": ")
                            }
                            withStyle(style = SpanStyle(color = AppTheme.colors.textPrimary)) {
                                append(unitEvent.address)
                            }
                        }, style = AppTypography.body)
                    }
                }
            }
        }
    }
    // The divider sits outside the row, beneath it, and only clickable cards get one.
    if (onClick != null)
        AppDivider()
}

/**
 * Picks the largest fitting unit and shows whole units, truncating the remainder: under a minute
 * in seconds, under an hour in minutes, under a day in hours and minutes, otherwise in days and
 * hours.
 */
@Composable
fun formatDuration(milliseconds: Long, context: Context): String {
    // The sign is put in front of the localized pattern and only the magnitude is used from here
    // on, so a negative duration reads like a positive one with a leading minus.
    val sign = if (milliseconds < 0) "-" else ""
    val millis = if (milliseconds < 0) -milliseconds else milliseconds

    return when {
        // Integer division truncates, so 59,999 ms shows as 59 seconds.
        millis < 60000 -> {
            String.format(
                sign + context.getString(R.string.events_interval_seconds),
                (millis / 1000).format()
            )
        }
        millis < 3600000 -> {
            String.format(
                sign + context.getString(R.string.events_interval_minutes),
                (millis / 60000).format()
            )
        }
        millis < 86400000 -> {
            // For 5,400,000 ms, hours is 1 and minutes is 90 minus 60, giving 30.
            val hours = millis / 3600000
            val minutes = (millis / 60000 - 60 * hours).format()

            String.format(
                sign + context.getString(R.string.events_interval_hours_minutes),
                NumberFormat.getInstance(Locale.getDefault()).format(hours), minutes
            )
        }
        else -> {
            // For 90,000,000 ms, days is 1 and hours is 25 minus 24, giving 1.
            val days = millis / 86400000
            val hours = (millis / 3600000 - 24 * days).format()
            String.format(
                sign + context.getString(R.string.events_interval_days_hours),
                NumberFormat.getInstance(Locale.getDefault()).format(days), hours
            )
        }
    }
}

/**
 * Formats the event's start instant as day, abbreviated month, year and 24-hour time in the
 * default locale.
 */
fun formatTime(unitEvent: UnitEvent, timeZone: SimpleTimeZone?): String {
    // A new formatter is made on each call, so the zone set below never carries over to another
    // call.
    val format: DateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault())
    if (timeZone != null)
        format.timeZone = timeZone
    // An event with no start time is shown as the epoch instant 0 rather than failing.
    return format.format(Date(unitEvent.from?.timeMs ?: 0L))
}

@StringRes
private fun getSpeedUnitRes(measureSystem: Int) =
    if (measureSystem.isMetricSystem()) {
        R.string.km_h
    } else {
        R.string.mph
    }

/**
 * Only codes 0 and 3 count as metric; every other value, including unknown ones, gives mph.
 */
private fun Int.isMetricSystem(): Boolean =
    this == 0 || this == 3
