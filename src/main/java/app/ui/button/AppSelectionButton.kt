/*
 * Draws one tappable list row with an optional leading icon, a title and an optional subtitle, and
 * an optional count badge and chevron at the end, with optional dividers and an optional
 * description line below. The enabled flag turns clicks on or off and picks the enabled or
 * disabled theme colors. The disabled flag, when true, overrides the colors of the texts and the
 * chevron. Sizes come from AppColors, and colors come from AppTheme.colors and AppColorDefaults.
 */
package app.ui.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer
import theme.AppTheme
import theme.AppColorDefaults
import theme.AppColors
import theme.AppTypography
import com.jalberix.wialon_local_1504.R

/**
 * Both flags are independent, so disabled = true with enabled = true still gives a clickable row
 * drawn in disabledColor. Only enabled decides clicks and the leading icon tint.
 */
@Composable
fun AppSelectionButton(
    title: String,
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
    subtitle: String? = null,
    showDescription: Boolean = false,
    description: String = "",
    disabled: Boolean = false,
    enabled: Boolean = true,
    keepDescriptionSpace: Boolean = false,
    showTopDivider: Boolean = true,
    showDivider: Boolean = true,
    showBadge: Boolean = false,
    badgeCount: Int = 0,
    showChevron: Boolean = true,
    onClick: () -> Unit
) {
    // The top divider is emitted before the Column, so it is placed by the caller's layout and the
    // passed modifier does not apply to it.
    if (showTopDivider) {
        AppDivider()
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center
    ) {
        // The clickable area and the fixed height cover only this row, so the dividers and the
        // description line under it do not respond to taps.
        Row(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .height(AppColors.buttonHeight),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this block the width left over after the trailing badge and chevron
            // row is measured, so the icon and texts shrink first on narrow screens.
            Row(
                modifier = Modifier
                    .background(AppTheme.colors.background)
                    .padding(horizontal = AppColors.padding)
                    .weight(1f)
            ) {
                // Without iconRes, no icon or spacer is emitted and the title starts right at the
                // horizontal padding.
                iconRes?.let { icon ->
                    Icon(
                        painterResource(icon),
                        contentDescription = null,
                        tint = if (enabled) AppTheme.colors.iconEnabled else AppTheme.colors.iconDisabled
                    )
                    AppSpacer(width = AppColors.iconSpacing)
                }
                Column(
                    modifier = Modifier
                ) {
                    val textStyle = AppTypography.titleStyle()
                    // Color priority is disabled first, then enabled. With disabled = false and
                    // enabled = false, the title uses titleDisabled.
                    Text(
                        text = title,
                        color = if (disabled) AppColorDefaults.disabledColor else {
                            if (enabled) {
                                AppTheme.colors.titleEnabled
                            } else
                                AppTheme.colors.titleDisabled
                        },
                        style = textStyle
                    )
                    // The subtitle is cut to two lines with an ellipsis, while the title above has
                    // no line limit.
                    subtitle?.let {
                        val textStyle = AppTypography.subtitleStyle()
                        Text(
                            text = subtitle,
                            color = if (disabled) AppColorDefaults.disabledColor else {
                                if (enabled) AppTheme.colors.titleEnabled else AppTheme.colors.titleDisabled
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = textStyle
                        )
                    }
                }
            }
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge is a fixed 24dp circle showing badgeCount as it is, so showBadge with
                // the default count of 0 shows "0".
                if (showBadge) {
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .background(
                                AppTheme.colors.badgeBackground,
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = badgeCount.toString(),
                            color = AppTheme.colors.badgeText,
                            fontSize = 12.sp
                        )
                    }
                    AppSpacer(width = AppColors.badgeSpacer)
                }
                // The chevron tint follows the same priority as the texts: disabled gives
                // iconDisabled, and otherwise enabled picks the tint.
                if (showChevron) Image(
                    painterResource(R.drawable.ic_baseline_chevron_right_24dp),
                    contentDescription = null,
                    modifier = Modifier.padding(end = AppColors.padding),
                    colorFilter = ColorFilter.tint(
                        if (disabled) AppTheme.colors.iconDisabled else {
                            if (enabled) AppTheme.colors.iconEnabled else AppTheme.colors.iconDisabled
                        }
                    )
                )
            }
        }

        if (showDivider) {
            AppDivider()
        }
        // When keepDescriptionSpace is true and showDescription is false, an empty Text with the
        // same padding and font size is still emitted. This keeps its slot in the layout when the
        // description is hidden.
        if (showDescription || keepDescriptionSpace) {
            Text(
                text = if (showDescription) description else "",
                modifier = Modifier.padding(
                    start = AppColors.padding, end = AppColors.padding
                ),
                color = if (disabled) AppColorDefaults.disabledColor else AppTheme.colors.secondaryText,
                fontSize = AppColors.descriptionSize
            )
        }
    }
}
