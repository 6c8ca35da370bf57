/*
 * Draws the moving-status bar of a timeline as a strip 6dp high. MovingStatusFragment picks, for
 * each list element, either a solid bar (MovingStatus) or a dashed line (DashedMovingStatus, which
 * paints through drawDashedLine), and lays them out left to right in a Row. An empty list yields
 * one full-width dashed line instead. Colors arrive as hex strings without the leading '#' and are
 * parsed with android.graphics.Color.parseColor.
 */
package app.track.timeline

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import track.player.MovingStatusElementUiModel

@Composable
private fun DashedMovingStatus(
    modifier: Modifier = Modifier,
    colorInHex: String = "80E0ED"
) {
    // The 3dp horizontal padding leaves room for the round caps, which reach 3dp past the ends of
    // the first and last dash.
    Canvas(
        modifier = modifier.padding(start = 3.dp, end = 3.dp),
        onDraw = {
            drawDashedLine(colorInHex, this)
        }
    )
}

private fun drawDashedLine(colorInHex: String, drawScope: DrawScope) {
    // parseColor throws IllegalArgumentException for a string it cannot read, so colorInHex must
    // hold six or eight hex digits.
    val lineColor = Color(android.graphics.Color.parseColor("#$colorInHex"))
    with(drawScope) {
        // Centered at y = 3dp with a 6dp stroke, the line covers 0 to 6dp, the full height of the
        // bar. Round caps add 3dp to each end of every dash, so the pattern of 6dp on and 7dp off
        // shows dashes about 12dp long with gaps of about 1dp.
        drawLine(
            color = lineColor,
            start = Offset(0f, 3.dp.toPx()),
            end = Offset(drawScope.size.width, 3.dp.toPx()),
            strokeWidth = 6.dp.toPx(),
            cap = StrokeCap.Round,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 7.dp.toPx()), 0f)
        )
    }
}

@Composable
private fun MovingStatus(
    width: Dp,
    colorInHex: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .width(width)
            .height(6.dp)
            .background(Color(android.graphics.Color.parseColor("#$colorInHex")))
    )
}

@Composable
fun MovingStatusFragment(
    movingStatusElements: List<MovingStatusElementUiModel>,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(6.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // With no elements, a single dashed line in the default color fills the whole width.
        if (movingStatusElements.isEmpty()) {

            DashedMovingStatus(
                modifier = Modifier.fillMaxWidth()
            )
        } else {

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                movingStatusElements.forEach { movingStatusElement ->

                    // A dashed line marks an interval that exceeds the maximum, is private or is not loaded
                    if (movingStatusElement.run { maxIntervalExceeded || privateMode || notLoaded }) {

                        // Because DashedMovingStatus pads itself, its dashes span widthInDp minus
                        // 6dp, while a solid segment fills the whole widthInDp.
                        DashedMovingStatus(
                            modifier = Modifier.width(movingStatusElement.widthInDp.dp),
                            colorInHex = movingStatusElement.colorInHex
                        )
                    } else {

                        MovingStatus(
                            width = movingStatusElement.widthInDp.dp,
                            colorInHex = movingStatusElement.colorInHex
                        )
                    }
                }
            }
        }
    }
}
