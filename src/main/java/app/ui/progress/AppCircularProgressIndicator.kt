/*
 * Draws a full-width box filled with a background color, which defaults to the theme's primary
 * color, and centers an indeterminate circular progress spinner inside it; callers can add size or
 * other modifiers through the modifier parameter.
 */
package app.ui.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import theme.AppTheme

@Composable
internal fun AppCircularProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.primary
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(color)
            .clickable(enabled = false) {},
        contentAlignment = Alignment.Center
    ) {
        // The spinner takes no arguments, so it keeps the library's default color and does not use
        // the color parameter.
        CircularProgressIndicator()
    }
}
