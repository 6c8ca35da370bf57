/*
 * Holds fixed layout metrics: dp spacings, radii, heights and widths, sp text sizes, and divider
 * colours. Most named paddings, spacings and sizes are aliases of a small set of base values
 * declared first, so changing a base value moves every alias that names it.
 */
package theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object AppColors {
    val spacingXxs = 2.dp
    val spacingXs = 3.dp
    val spacingSm = 4.dp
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
     * These hold sp text sizes whatever their names, and the text sizes below alias them. For
     * example, titleFontSize and durationLong both hold durationSlowest, 20.sp, while
     * bodyTextSize, buttonTextSize and hintTextSize hold durationMedium, 14.sp.
     */
    val durationFast: TextUnit = 12.sp
    val durationNormal: TextUnit = 13.sp
    val durationMedium: TextUnit = 14.sp
    val durationSlow: TextUnit = 16.sp
    val durationSlowest: TextUnit = 20.sp

    val durationLong: TextUnit = durationSlowest

    val listItemHeight = 56.dp
    val tabHeight = 40.dp

    // Paddings and spacings the screens and widgets lay out with.
    val padding = spacingLg
    val horizontalPadding = spacingLg
    val verticalPadding = spacingMd
    val contentPadding = spacingLg
    val defaultPadding = spacingLg
    val screenPadding = spacingLg
    val mediumPadding = spacingMd
    val iconPadding = spacingMd
    val buttonPadding = spacingMd
    val colorButtonPadding = spacingXs
    val popupHorizontalPadding = spacingMd
    val dialogTitlePadding = 24.dp
    val dialogTextFieldPadding = 24.dp
    val dialogButtonsPadding = spacingMd
    val spacing = spacingSm
    val spacer = spacingMd
    val spacerHeight = spacingLg
    val smallSpacing = spacingSm
    val itemSpacing = spacingMd
    val iconSpacing = spacingLg
    val iconTextSpacing = spacingMd
    val badgeSpacer = spacingMd
    val radioStartSpacing = spacingSm
    val radioTextSpacing = spacingMd
    val buttonSpacing = spacingMd
    val chipSpacing = spacingSm
    val fieldSpacing = spacingMd
    val widgetSpacing = spacingSm
    val sectionSpacing = spacingXl
    val contentTopSpacing = spacingLg

    // Sizes.
    val itemHeight = listItemHeight
    val rowHeight = listItemHeight
    val buttonRowHeight = buttonHeight
    val iconButtonSize = 40.dp
    val dialogWidth = 280.dp
    val popupElevation = 8.dp

    // Text sizes.
    val textSize: TextUnit = durationMedium
    val bodyTextSize: TextUnit = durationMedium
    val defaultTextSize: TextUnit = durationMedium
    val titleTextSize: TextUnit = durationSlow
    val titleFontSize: TextUnit = durationSlowest
    val buttonTextSize: TextUnit = durationMedium
    val descriptionSize: TextUnit = durationFast
    val hintFontSize: TextUnit = durationFast
    val hintTextSize: TextUnit = durationMedium
    val searchFontSize: TextUnit = durationSlow
    val widgetTextSize: TextUnit = durationFast

    // Colours of dividers and marks.
    val divider = Color(0xFFE2E4E9)
    /**
     * Without the JvmName, both this property and divider would compile to a getter named
     * getDivider and clash on the JVM; Kotlin callers still use the name Divider.
     */
    @get:JvmName("getDividerUpper")
    val Divider = divider
    val ItemDivider = divider
    val SwitchDivider = divider
    val dividerAccent = Color(0xFF2598F3)
    val sectionTitle = Color(0xFFB7BDC8)
    val surface = Color.White
    val red = Color(0xFFD43535)
}
