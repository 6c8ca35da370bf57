/*
 * Draws a full-width Material snackbar showing the message from the given SnackbarData. The
 * background comes from SnackbarStatus, and the text uses the theme's onPrimary color.
 */
package app.snackbar

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppColorDefaults
import theme.AppDimens
import theme.AppTheme

@Composable
fun AppSnackbar(snackbarData: SnackbarData, status: SnackbarStatus) {
    // Padding by the navigation bar insets keeps the snackbar above the system navigation bar.
    val modifier = Modifier
        .windowInsetsPadding(WindowInsets.navigationBars)
        .fillMaxWidth()
    // The when is exhaustive over the enum, so a new status will not compile until it gets a color
    // here.
    val color = when (status) {
        SnackbarStatus.INFO -> AppColorDefaults.infoSnackbarColor
        SnackbarStatus.ERROR -> AppTheme.colors.error
    }
    Snackbar(
        modifier = modifier,
        backgroundColor = color,
        content = {
            Text(
                text = snackbarData.message,
                fontSize = AppDimens.snackbarTextSize,
                color = AppTheme.colors.onPrimary
            )
        }
    )
}
