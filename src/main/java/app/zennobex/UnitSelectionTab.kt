/*
 * Pairs a tab's label with the composable drawn as that tab's content.
 */
package app.zennobex

import androidx.compose.runtime.Composable

internal data class UnitSelectionTab(
    val text: String,
    val screen: @Composable () -> Unit
)
