/*
 * Gives composables the current palette from AppColorDefaults.defaultColors.
 */
package theme

import androidx.compose.runtime.Composable

object AppTheme {
	val colors: AppColors2
		@Composable get() = AppColorDefaults.defaultColors.current
}
