/*
 * Draws one caption-over-value cell on the primary background with the theme's medium padding. The
 * caption always stays on one line, while the value may wrap up to maxLines before it is cut with
 * an ellipsis.
 */
package app.track.unitparameters

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import app.ui.spacer.AppSpacer
import theme.AppColors
import theme.AppTheme

/**
 * One cell of the track card's parameters: a caption over its value, with an optional trailing
 * view (an indicator or an icon) after the value.
 */
object UnitParameterItem {

    /**
     * The caller's modifier comes first in the chain, so its size or padding applies outside the
     * background and the inner padding.
     */
    @Composable
    fun showUnitParameter(
        label: String,
        value: String,
        modifier: Modifier = Modifier,
        maxLines: Int = 1,
        trailing: (@Composable () -> Unit)? = null
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(AppTheme.colors.backgroundPrimary)
                .padding(AppColors.mediumPadding)
        ) {
            Text(
                text = label,
                color = AppTheme.colors.textSecondary,
                fontSize = AppColors.hintTextSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets the value shrink to leave room for the trailing
                // view without stretching, so a short value keeps the trailing view right after it
                // rather than at the far edge.
                Text(
                    text = value,
                    color = AppTheme.colors.textPrimary,
                    fontSize = AppColors.bodyTextSize,
                    maxLines = maxLines,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // Without a trailing view no spacer is added, and the value has the row to itself.
                if (trailing != null) {
                    AppSpacer(size = AppColors.smallSpacing)
                    trailing()
                }
            }
        }
    }
}
