/*
 * Draws a 32dp-high strip of track event badges in Jetpack Compose, one badge per grouped element,
 * each shifted to the right by that element's offset. An element with one event becomes a tinted
 * background with its marker icon. An element with several events becomes a tinted background
 * showing the event count, and an element with none draws nothing. While held, both kinds of badge
 * switch to a pressed tint, and they call the shared onClick with the element's index and its
 * events only when the press ends in a release. Two helpers turn icons and count text into
 * bitmaps, which are drawn on top of the painted background.
 */
package app.track.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import com.jalberix.wialon_local_1504.R
import app.track2.TrackEventMarker
import app.track2.TrackEventTrigger
import app.track2.TrackEventUiModel
import track.player.TrackEventGroupElement
import theme.AppColorDefaults

@Composable
fun TrackEventFragment(
    trackEventElements: List<TrackEventGroupElement>,
    modifier: Modifier = Modifier,
    onClick: (index: Int, trackEventList: List<TrackEventUiModel>) -> Unit,
) {

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp)
    ) {
        // index is the position in trackEventElements, and elements that draw nothing still count,
        // so the caller can use it to look the element up directly.
        trackEventElements.forEachIndexed { index, groupedItem ->
            val trackEventList = groupedItem.events
            when {
                trackEventList.size == 1 -> {
                    val singleEvent = trackEventList.first().eventMarker
                    val registeredEvent = trackEventList.first().registeredEventMarker
                    // A registered event with a non-null trigger takes its icons from the trigger
                    // and its tints from fixed event colours. Otherwise the marker's own icons are
                    // used, and its fromMs and toMs values supply the resting and pressed tints.
                    if (singleEvent == TrackEventMarker.REGISTERED_EVENTS && registeredEvent != null) {
                        TrackEvent(
                            width = groupedItem.offsetInDp.dp,
                            markerRes = registeredEvent.markerRes,
                            backgroundRes = registeredEvent.backgroundRes,
                            startTime = AppColorDefaults.eventBackground,
                            endTime = AppColorDefaults.eventBackgroundPressed,
                            onClick = { onClick(index, trackEventList) }
                        )
                    } else {
                        TrackEvent(
                            width = groupedItem.offsetInDp.dp,
                            markerRes = singleEvent.markerRes,
                            backgroundRes = singleEvent.backgroundRes,
                            startTime = singleEvent.fromMs,
                            endTime = singleEvent.toMs,
                            onClick = { onClick(index, trackEventList) }
                        )
                    }
                }

                // Several events collapse into one badge, and alarm is set when any of them is
                // notable.
                trackEventList.size > 1 -> TrackEventGroup(
                    width = groupedItem.offsetInDp.dp,
                    count = trackEventList.size,
                    alarm = trackEventList.hasNotableEvents(),
                    onClick = { onClick(index, trackEventList) }
                )

                else -> Unit
            }
        }
    }
}

/**
 * Badge for a single event, placed at x = width inside the parent Box. startTime is the resting
 * tint of the background and endTime is its pressed tint.
 */
@Composable
private fun TrackEvent(
    width: Dp,
    @DrawableRes markerRes: Int,
    @DrawableRes backgroundRes: Int,
    startTime: Color,
    endTime: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // The drawable is looked up on each composition. A missing drawable gives null, and the marker
    // is then skipped at draw time.
    val markerIcon = ContextCompat.getDrawable(context, markerRes)
    val backgroundIcon = painterResource(backgroundRes)
    // Holds the current tint. The draw block reads it, so writing it redraws the badge, and after
    // the first composition only the press handler writes it.
    val backgroundColor = remember { mutableStateOf(startTime) }
    val currentOnClick = rememberUpdatedState(onClick)
    // pointerInput is keyed on Unit, so the gesture block keeps the startTime and endTime from the
    // first composition. onClick is read through currentOnClick, so the latest one runs.
    Box(
        modifier
            .offset(x = width)
            .pointerInput(Unit) {
                // tryAwaitRelease returns false when the gesture is cancelled, so the tint is
                // restored in every case but onClick runs only on a real release.
                detectTapGestures(
                    onPress = {
                        backgroundColor.value = endTime

                        val held = tryAwaitRelease()
                        backgroundColor.value = startTime

                        if (held) {
                            currentOnClick.value()
                        }
                    }
                )
            }
    ) {
        // Background and marker icon
        Canvas(modifier = Modifier.size(32.dp)) {
            with(backgroundIcon) {
                draw(
                    size = Size(32.dp.toPx(), 32.dp.toPx()),
                    colorFilter = ColorFilter.tint(backgroundColor.value)
                )
            }
            // The marker is drawn into a new 32dp bitmap each time this block runs and then placed
            // at the canvas origin, so the centering comes from drawToCanvas.
            markerIcon?.drawToCanvas(context, 32)?.let { icon ->
                drawImage(icon.asImageBitmap())
            }
        }
    }
}

@Composable
private fun TrackEventGroup(
    width: Dp,
    count: Int,
    alarm: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The alarm flag picks the background drawable here and, below, the resting and pressed tints.
    val backgroundIcon = if (alarm) painterResource(R.drawable.ic_track_background_event_alarm_32)
    else painterResource(R.drawable.ic_track_background_event_normal_32)
    // Created again whenever alarm changes, so the tint follows the current alarm state.
    val startColor = remember(alarm) {
        mutableStateOf(if (alarm) AppColorDefaults.alarmGroupBackground else AppColorDefaults.groupBackground)
    }
    val currentOnClick = rememberUpdatedState(onClick)
    val context = LocalContext.current
    // pointerInput is keyed on alarm, so the gesture handler restarts with the new flag and uses
    // the matching pressed and resting colours.
    Box(
        modifier
            .offset(x = width)
            .pointerInput(alarm) {
                detectTapGestures(
                    onPress = {
                        if (alarm) startColor.value = AppColorDefaults.alarmGroupBackgroundPressed
                        else startColor.value = AppColorDefaults.groupBackgroundPressed
                        val held = tryAwaitRelease()
                        if (alarm) startColor.value = AppColorDefaults.alarmGroupBackground
                        else startColor.value = AppColorDefaults.groupBackground
                        if (held) {
                            currentOnClick.value()
                        }
                    }
                )
            }
    ) {
        // Background and event count
        Canvas(modifier = Modifier.size(32.dp)) {
            with(backgroundIcon) {
                draw(
                    size = Size(32.dp.toPx(), 32.dp.toPx()),
                    colorFilter = ColorFilter.tint(startColor.value)
                )
            }
            // The count string is drawn in white on a transparent 32dp bitmap laid over the tinted
            // background.
            textToBitmap(formatEventCount(count), context, 32).let { icon ->
                drawImage(icon.asImageBitmap())
            }
        }
    }
}

/**
 * Formats event count for display in group badges.
 */
private fun formatEventCount(count: Int): String {
    // Counts of 1000 or more are cut down to whole thousands: 999 stays "999", 1500 shows "1k" and
    // 12345 shows "12k".
    return if (count < 1000) count.toString() else "${count / 1000}k"
}

/**
 * Checks if a list of events contains any notable events (alarms, speeding, etc.)
 */
private fun List<TrackEventUiModel>.hasNotableEvents(): Boolean {
    // One match anywhere in the list is enough. A registered event with a null trigger falls to
    // else and counts as not notable.
    return this.any { event ->
        when (event.eventMarker) {
            TrackEventMarker.SPEEDING, TrackEventMarker.FUEL_DRAINS -> true
            TrackEventMarker.REGISTERED_EVENTS -> {
                when (event.registeredEventMarker) {
                    TrackEventTrigger.SPEED_IS_OUT_OF_CUSTOM_RANGE,
                    TrackEventTrigger.FUEL_THEFT,
                    TrackEventTrigger.ALARM_TRIGGERED,
                    TrackEventTrigger.OUTAGE -> true

                    else -> false
                }
            }

            else -> false
        }
    }
}

/**
 * Draws a [Drawable] centered onto a new bitmap of the specified [size] in dp.
 */
private fun Drawable.drawToCanvas(context: Context, size: Int): Bitmap {
    // Converts dp to pixels and drops the fraction, so 32dp at a density of 2.625 gives 84 px.
    val sizePx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.toFloat(),
        context.resources.displayMetrics
    ).toInt()
    val bitmap = createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // The bounds keep the drawable's intrinsic size and center it in the bitmap, so a 48 px
    // drawable in an 84 px bitmap gets (18, 18, 66, 66). A drawable larger than the bitmap gets
    // negative start bounds and is clipped.
    this.setBounds(
        (sizePx - this.intrinsicWidth) / 2,
        (sizePx - this.intrinsicHeight) / 2,
        (sizePx + this.intrinsicWidth) / 2,
        (sizePx + this.intrinsicHeight) / 2
    )
    this.draw(canvas)
    return bitmap
}

/**
 * Draws a text string to a bitmap.
 */
private fun textToBitmap(text: String, context: Context, size: Int): Bitmap {
    // Convert given size to pixels.
    val sizePx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        size.toFloat(),
        context.resources.displayMetrics
    ).toInt()
    val bitmap = createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    val textPaint = Paint().apply {
        color = android.graphics.Color.WHITE
        // The text height is half the bitmap side, for example 42 px for an 84 px bitmap. Because
        // ascent is negative, the baseline below is lowered by half the text's height span, which
        // centers the glyphs vertically.
        textSize = sizePx / 2f
        textAlign = Paint.Align.CENTER
    }

    // Center the text inside the canvas.
    canvas.drawText(
        text,
        canvas.width / 2f,
        canvas.height / 2f - (textPaint.descent() + textPaint.ascent()) / 2,
        textPaint
    )

    return bitmap
}
