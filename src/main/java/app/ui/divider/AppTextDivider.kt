/*
 * Section label drawn as light text in the secondary colour, padded on both axes with spacing
 * constants from AppColors. The padding comes after the caller's modifier, so it sits inside any
 * size or background the caller sets.
 */
package app.ui.divider

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import theme.AppColors
import theme.AppTheme

@Composable
fun AppTextDivider(
    text: String,
    modifier: Modifier = Modifier
) {
    val verticalPadding = AppColors.verticalPadding
    Text(
        text = text,
        modifier = modifier.padding(PaddingValues(horizontal = AppColors.horizontalPadding, vertical = verticalPadding)),
        color = AppTheme.colors.textSecondary,
        fontSize = AppColors.textSize,
        fontWeight = FontWeight.Light

    )
}
