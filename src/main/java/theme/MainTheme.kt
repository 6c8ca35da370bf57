package theme

import androidx.compose.runtime.Composable

/**
 * The app's theme under the name the login screens use; the same as WialonTheme.
 */
@Composable
fun MainTheme(content: @Composable () -> Unit) {
    WialonTheme(content = content)
}
