/*
 * Flattens sizes, spacings, text sizes and colours into top-level values of the theme package, so
 * Compose code can import each by name. The mirrors read AppColors, AppColorDefaults or
 * app.ui.unit.Dimens once, when this file's properties are initialised. The rest are fixed
 * literals. Several values appear under both a lower- and an upper-case name.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.unit.Dimens as UnitDimens

/*
 * Sizes and colours the Compose screens import one by one from this package. Where AppColors,
 * AppColorDefaults or app.ui.unit.Dimens already hold a value under the same name, the value
 * here is that one.
 */

typealias Dimens = UnitDimens

// Mirrors of existing members
val spacing = UnitDimens.spacing
/**
 * spacingXs through spacingLg come from AppColors, while spacing itself comes from
 * app.ui.unit.Dimens.
 */
val spacingXs = AppColors.spacingXs
val spacingSm = AppColors.spacingSm
val spacingMd = AppColors.spacingMd
val spacingLg = AppColors.spacingLg
val spacingSmall = UnitDimens.spacingSmall
val spacingMedium = UnitDimens.spacingMedium
val dividerThickness = UnitDimens.dividerThickness
val titleTextSize = UnitDimens.titleTextSize
val subtitleTextSize = UnitDimens.subtitleTextSize
val listItemHeight = AppColors.listItemHeight
/**
 * ListItemHeight and listItemHeight would both compile to the JVM getter getListItemHeight; the
 * JvmName keeps them apart, as it does for each upper-case twin below.
 */
@get:JvmName("getListItemHeightUpper")
val ListItemHeight = AppColors.listItemHeight
val dividerHeight = AppColors.dividerHeight
@get:JvmName("getDividerHeightUpper")
val DividerHeight = AppColors.dividerHeight
val dialogPadding = AppColors.dialogPadding
val dialogButtonsPadding = AppColors.dialogButtonsPadding
val dialogWidth = AppColors.dialogWidth
val horizontalPadding = AppColors.horizontalPadding
@get:JvmName("getHorizontalPaddingUpper")
val HorizontalPadding = AppColors.horizontalPadding
/**
 * Another name for horizontalPadding's value, not a separate setting.
 */
val defaultHorizontalPadding = AppColors.horizontalPadding
val verticalPadding = AppColors.verticalPadding
val contentPadding = AppColors.contentPadding
val defaultPadding = AppColors.defaultPadding
val itemSpacing = AppColors.itemSpacing
val iconSpacing = AppColors.iconSpacing
val itemHeight = AppColors.itemHeight
/**
 * Reads listItemHeight, so settings rows get the same height as list rows.
 */
val settingsItemHeight = AppColors.listItemHeight
val sectionSpacing = AppColors.sectionSpacing
val bodyTextSize = AppColors.bodyTextSize
val defaultTextSize = AppColors.defaultTextSize
val textSize = AppColors.textSize
/**
 * The source member is called searchFontSize, not searchTextSize.
 */
val searchTextSize = AppColors.searchFontSize
// AppColors keeps this one in dp; text needs it in sp.
val textSizeMedium: TextUnit = AppColors.textSizeMedium.value.sp
val defaultIcon = AppColorDefaults.defaultIcon
/**
 * AppColorDefaults.uncheckedThumb under another name.
 */
val switchUncheckedThumb = AppColorDefaults.uncheckedThumb

// Paddings and spacings
val PADDING = 16.dp
val BOTTOM_PADDING = 16.dp
val SPACER = 8.dp
/**
 * Its own literal, not a mirror of AppColors.contentPadding, so the two names can hold different
 * sizes.
 */
@get:JvmName("getContentPaddingUpper")
val ContentPadding = 24.dp
val ButtonsPadding = 8.dp
val SpacerSize = 8.dp
@get:JvmName("getDialogWidthUpper")
val DialogWidth = 280.dp
val smallPadding = 8.dp
val paddingSmall = 8.dp
val paddingLarge = 16.dp
val paddingStart = 16.dp
val paddingEnd = 16.dp
val paddingVertical = 8.dp
val lMinus = 12.dp
val rowSpacing = 8.dp
val titleSpacing = 8.dp
val topSpacing = 16.dp
val dividerHorizontalPadding = 16.dp
val dialogSpacing = 16.dp
val dialogButtonSpacing = 8.dp
val itemImageSpacing = 16.dp
val itemTrailingSpacing = 16.dp
val itemStartSpacing = 16.dp
val itemPaddingStart = 16.dp
val itemPaddingEnd = 16.dp

// Sizes
val buttonCornerRadius = 4.dp
val searchBarCornerRadius = 8.dp
val searchBarElevation = 4.dp
val iconCellSize = 64.dp
val iconSize = 40.dp

// Text sizes
val TEXT_SIZE = 14.sp
val TabTextSize = 14.sp
@get:JvmName("getTitleTextSizeUpper")
val TitleTextSize = 20.sp
val dialogTitleFontSize = 20.sp
val headerTextSize = 16.sp
val itemTextSize = 14.sp

// Colours
val CircleBackground = Color(0xFFE2E4E9)
/**
 * Same colour value as CircleBackground but a separate property, so either can change alone.
 */
val DividerColor = Color(0xFFE2E4E9)
val SelectedControlColor = Color(0xFF2598F3)
val UnselectedControlColor = Color(0xFF9AA3B1)
val SelectedIconColor = Color(0xFF2598F3)
val switchThumbColor = Color(0xFFF1F1F1)

object AppDimens {
    val snackbarTextSize = 14.sp
}

object AppTextSizes {
    val speedLabel = 12.sp
}

/** The current theme colours, as AppTheme.colors. */
object AppStyles {
    val colors: AppColors2
        @Composable get() = AppTheme.colors
}

// A size in sp that ignores the user's font scale, as TextUnit.nonScaledSp.
@Composable
fun adjustedFontSize(size: TextUnit): TextUnit = size.nonScaledSp

/**
 * The extension form of adjustedFontSize: both return nonScaledSp of the same size.
 */
@Composable
fun TextUnit.getNonScaledSp(): TextUnit = nonScaledSp
