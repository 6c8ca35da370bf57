package app.ui.divider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppColors
import theme.AppTheme

/**
 * Full-width bar whose thickness comes from AppColors.dividerHeight, with the caller's modifier
 * applied before these.
 */
@Composable
fun AppDivider(modifier: Modifier = Modifier) {
    Spacer(
        modifier = modifier
            .fillMaxWidth()
            .height(AppColors.dividerHeight())
            .background(AppTheme.colors.divider)
    )
}
