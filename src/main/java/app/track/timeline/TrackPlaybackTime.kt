/*
 * Draws a playback time marker: a thin vertical tick followed by a rounded white pill whose text
 * shows a main label and an optional secondary part. Colors of the tick and the pill border follow
 * the system dark theme, while text colors come from AppTheme.
 */
package app.track.timeline

import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import theme.AppColors
import theme.AppTheme

@Composable
fun TrackPlaybackTime(
    label: Pair<String, String?>,
    modifier: Modifier = Modifier
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        // Tick is 1 dp wide and 12 dp tall, dark gray in dark theme and white otherwise, and sits
        // left of the pill at its vertical center.
        Box(
            modifier = Modifier
                .size(width = 1.dp, height = 12.dp)
                .background(if (isSystemInDarkTheme()) Color.DarkGray else Color.White)
        )
        // Pill background is white in both themes; only its 1 dp border changes, matching the tick
        // color.
        Box(
            modifier = Modifier
                .height(28.dp)
                .clip(RoundedCornerShape(50.dp))
                .background(Color.White)
                .border(
                    1.dp,
                    if (isSystemInDarkTheme()) Color.DarkGray else Color.White,
                    RoundedCornerShape(50.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Label ("12:30", "+5") renders as "12:30 +5" with the second part in the secondary
            // color; a null second part leaves only "12:30".
            val annotatedString = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = AppTheme.colors.textPrimary,
                        fontSize = with(LocalDensity.current) { 14.dp.toSp() },
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(label.first)
                }
                label.second?.let {
                    withStyle(
                        SpanStyle(
                            color = AppTheme.colors.textSecondary,
                            fontSize = with(LocalDensity.current) { 14.dp.toSp() },
                            fontWeight = FontWeight.Medium
                        )
                    ) {
                        append(" $it")
                    }
                }
            }
            Text(
                text = annotatedString,
                modifier = Modifier
                    .padding(start = AppColors.horizontalPadding, end = AppColors.horizontalPadding)
                    .wrapContentSize(Alignment.Center)
            )
        }
    }
}
