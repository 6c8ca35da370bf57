/*
 * Holds one shared empty composable for an app bar's row content, plus a private composable that
 * renders AppBar with fixed sample values.
 */
package app.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object AppBarSingletons {
    /**
     * A no-op lambda stored once, so every read returns the same instance.
     */
    val appBarContent: @Composable RowScope.() -> Unit = {}

    @Composable
    private fun appBarPreview() {
        AppBar(
            title = "App Bar",
            menuShown = true,
            actionShown = true,
            rotation = 5,
            onMainAction = {},
            onControlAction = {},
        )
    }
}
