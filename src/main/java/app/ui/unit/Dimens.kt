/*
 * Holds shared spacing, padding, divider and text sizes for the unit screens.
 */
package app.ui.unit

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimens {
    /**
     * This is a plain Int, not dp or sp, so callers must convert it.
     */
    val size = 35

    val startPadding = 25.dp
    val spacing = 4.dp
    val endPadding = 25.dp

    val titleTextSize = 12.sp
    val subtitleTextSize = 13.sp

    val spacingSmall = 8.dp
    val spacingMedium = 16.dp
    val dividerThickness = 1.dp
    val sectionDividerThickness = 8.dp

}
