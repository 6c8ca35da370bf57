package theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object AppColors {
    /**
     * dp values scale with screen density, so 16.dp is 32 px at density 2.
     */
    val spacingXxs = 2.dp
    val spacingXs = 3.dp
    private val spacingSm = 4.dp
    val spacingMd = 8.dp
    val spacingLg = 16.dp
    val spacingXl = 24.dp

    val iconSmall = 7.dp

    val textSizeSmall = 11.dp
    val textSizeMedium = 12.dp

    val radiusSmall = 2.dp
    val radiusMedium = 4.dp
    val radiusLarge = 8.dp
    val radiusXl = 16.dp
    val maxWidth = 300.dp

    val cardPadding = 24.dp
    val dialogPadding = 12.dp
    val dividerHeight = 1.dp

    val buttonHeight = 56.dp
    val inputHeight = 48.dp
    val toolbarHeight = 45.dp

    val minimalSpacing = spacingXxs
    val borderWidthThin = 2.dp
    val borderWidthMedium = 4.dp
    /**
     * These are sp, so they also scale with the user's font size setting: 12.sp at density 2 and
     * font scale 1.5 is 36 px.
     */
    val durationFast: TextUnit = 12.sp
    val durationNormal: TextUnit = 13.sp
    val durationMedium: TextUnit = 14.sp
    val durationSlow: TextUnit = 16.sp
    val durationSlowest: TextUnit = 20.sp

    val durationLong: TextUnit = durationSlowest

    val listItemHeight = 56.dp
    val tabHeight = 40.dp
}
