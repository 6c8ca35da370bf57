/*
 * Draws a time scale 40dp high from the marks of a TimelineElementUiModel. Every mark is stacked
 * at the top-left corner of one Box and moved right by its offsetInDp. A mark with no minuteLabel
 * becomes a short tick (TimeScaleLine), and a mark with a label becomes centered text in a box
 * 40dp wide (TimeScaleLabel).
 */
package app.track.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import track.player.TimelineElementUiModel
import theme.AppTheme
import theme.adjustedFontSize

@Composable
fun TimeScaleFragment(
    timeScaleElement: TimelineElementUiModel,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Marks are not measured against each other, so marks with close offsets overlap rather
        // than push each other apart.
        timeScaleElement.timeScaleMarks.forEach { timeScaleMark ->
            when (val minuteLabel = timeScaleMark.minuteLabel) {
                null -> {
                    TimeScaleLine(
                        modifier = Modifier.offset(x = timeScaleMark.offsetInDp.dp)
                    )
                }
                else -> {
                    // The label box starts at the offset, so its text is centered 20dp to the
                    // right of it. For example, offsetInDp = 100 gives a box over 100 to 140dp
                    // with text centered at 120dp, while a tick at the same offset sits at 100 to
                    // 101dp.
                    TimeScaleLabel(
                        width = 40.dp,
                        label = minuteLabel,
                        modifier = Modifier
                            .offset(x = timeScaleMark.offsetInDp.dp)
                            .height(40.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun TimeScaleLabel(
    width: Dp,
    label: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .width(width)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // With softWrap off and maxLines 1, a label wider than 40dp stays on one line instead of
        // wrapping, and the baseline shift raises the text slightly.
        Text(
            text = label,
            color = AppTheme.colors.textSecondary,
            fontSize = adjustedFontSize(14.sp),
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1,
            style = TextStyle(baselineShift = BaselineShift(0.1f))
        )
    }
}

@Composable
private fun TimeScaleLine(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // Centered in the box, which is 40dp tall, the 9dp tick spans from 15.5dp to 24.5dp down
        // from the top.
        Box(
            modifier = Modifier
                .size(width = 1.dp, height = 9.dp)
                .background(AppTheme.colors.divider)
        )
    }
}
