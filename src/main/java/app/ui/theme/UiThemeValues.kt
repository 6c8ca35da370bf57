/*
 * Shared sizes and colours for the widgets and screens. Several values come straight from
 * AppColors, so changing them there changes them here too. HorizontalPadding and
 * screenHorizontalPadding are the same value under two names.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors

/*
 * Sizes and colours of the app.ui widgets and of the screens that import them from app.ui.theme.
 */

typealias AppTextStyles = theme.AppTypography

// Buttons
val buttonCornerRadius = 4.dp
val buttonPadding = 12.dp
val buttonTextSize = AppColors.buttonTextSize

// Lists and checkboxes
val HorizontalPadding = AppColors.horizontalPadding
val screenHorizontalPadding = AppColors.horizontalPadding
val itemSpacing = AppColors.itemSpacing
val spacingMedium = 16.dp
val checkboxSpacing = 8.dp
val headerDividerHeight = 8.dp
val searchBarBottomPadding = 8.dp
val unitItemHeight = AppColors.listItemHeight
val unitItemEndPadding = 16.dp
val SpacingSmall = 4.dp
/**
 * Without this name, SpacingMedium and spacingMedium would both compile to a JVM getter named
 * getSpacingMedium and clash.
 */
@get:JvmName("getSpacingMediumUpper")
val SpacingMedium = 8.dp
val SpacingLarge = 16.dp
val TextSizeSmall = 12.sp
val emptyListTextSize = 14.sp

// Colours
val checkmarkColor = Color.White
/**
 * Each colour is ARGB with alpha FF, so all are opaque. The met and error pairs give icon and text
 * the same colour.
 */
val disabledControlColor = Color(0xFFB7BDC8)
val RequirementMetIconColor = Color(0xFF3A923E)
val RequirementMetTextColor = Color(0xFF3A923E)
val RequirementErrorIconColor = Color(0xFFD43535)
val RequirementErrorTextColor = Color(0xFFD43535)
val RequirementPendingIconColor = Color(0xFF9AA3B1)
val SnackbarBackgroundColor = Color(0xFF323232)
