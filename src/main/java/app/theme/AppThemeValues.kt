package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColorDefaults
import theme.AppColors
import theme.WialonTheme as ThemeWialonTheme

/*
 * Theme names the track, text-field and user-message screens import from app.theme: the ones the
 * theme package has are that package's values.
 */

typealias AppTheme = theme.AppTheme
typealias AppTypography = theme.AppTypography

@Composable
fun WialonTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    ThemeWialonTheme(darkTheme = darkTheme, content = content)
}

val horizontalPadding = AppColors.horizontalPadding
val verticalPadding = AppColors.verticalPadding
val spacing = app.ui.unit.Dimens.spacing
val iconButtonSize = AppColors.iconButtonSize
val iconTint = AppColorDefaults.iconTint
val textSize = AppColors.textSize
val textSizeMedium = AppColors.textSizeMedium.value.sp
val cornerRadius = 8.dp
val shadowElevation = 4.dp
val paddingExtraSmall = 4.dp
val paddingSmall = 8.dp
val paddingMedium = 16.dp
val toolbarShadowHeight = 4.dp
