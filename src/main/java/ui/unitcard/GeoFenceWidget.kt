/*
 * Draws one geofence label: a 10 dp round dot in the geofence's colour, a gap of
 * AppColors.spacing, then the geofence name. The caller's modifier applies to the outer Row only,
 * so padding set by the caller surrounds the dot and the name together.
 */
package ui.unitcard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.unit.Dimens
import app.ui.spacer.AppSpacer
import androidx.compose.foundation.shape.CircleShape
import theme.AppColors
import theme.AppTheme

@Composable
fun GeoFenceWidget(
    color: Color,
    geoFenceName: String, modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Spacer has no content of its own, so the circular background is what draws the
        // coloured dot.
        Spacer(
            Modifier.size(10.dp)
                .background(
                    color = color,
                    shape = CircleShape
                )
        )
        AppSpacer(size = AppColors.spacing)
        // The line height equals the font size, so a name that wraps to its two allowed lines
        // stays compact; longer names end with an ellipsis.
        Text(
            text = geoFenceName,
            modifier = Modifier,
            color = AppTheme.colors.textPrimary,
            fontSize = Dimens.subtitleTextSize,
            lineHeight = Dimens.subtitleTextSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
