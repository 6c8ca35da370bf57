/*
 * Renders a date-time range row with an icon, a title, two tappable lines for the start and end of
 * the range, and an overflow icon that opens a menu of preset periods. The caller owns all the
 * text and receives taps through onFromClick, onToClick and onChangeInterval, so a tap changes
 * nothing shown here until the caller recomposes with new strings. The only internal state is
 * whether the menu is open: the overflow icon sets it, and the dismiss and item handlers clear it.
 * The isActive flag switches icon and text colors between the enabled and disabled palettes.
 */
package app.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.list.Period
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer
import app.ui.spacer.AppSpacerVertical
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.AppTypography
import theme.contentPadding
import theme.dividerHorizontalPadding
import theme.itemSpacing

/**
 * Interval block showing a title with from/to date and time, plus a menu to pick
 * a period such as today, yesterday, week or month.
 */
@Composable
fun AppInterval(
    title: String,
    fromDate: String,
    fromTime: String,
    toDate: String,
    toTime: String,
    modifier: Modifier = Modifier,
    isActive: Boolean = true,
    showTopDivider: Boolean = true,
    showBottomDivider: Boolean = true,
    onFromClick: () -> Unit,
    onToClick: () -> Unit,
    onChangeInterval: (Period) -> Unit,
) {
    // Remembered across recompositions at this call site, so the menu stays open while the parent
    // redraws; it starts closed again if the composable leaves the composition.
    val expanded = remember { mutableStateOf(false) }

    // The top divider is emitted before the Column, as a sibling in the caller's layout, so the
    // caller's modifier and the background do not apply to it.
    if (showTopDivider) {
        AppDivider()
    }

    Column(
        modifier = modifier.background(AppTheme.colors.background),
    ) {
        // The row height is fixed at 150.dp whatever the text length, with contentPadding applied
        // inside that height.
        Row(
            modifier = Modifier
                .height(150.dp)
                .padding(contentPadding),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_interval),
                contentDescription = null,
                tint = if (isActive) AppTheme.colors.iconEnabled else AppTheme.colors.iconDisabled,
            )
            AppSpacer(size = itemSpacing)

            // weight(1f) gives this column all the width left after the leading icon and the
            // trailing menu icon, which keeps the menu icon at the end of the row.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    color = if (isActive) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary,
                    style = AppTypography.bodyLarge,
                )
                AppSpacerVertical(size = itemSpacing)
                // The whole start line, with date, separator and time, is one click target;
                // isActive changes only colors, and the click stays attached when it is false.
                Row(
                    modifier = Modifier.clickable { onFromClick() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Limited to two lines, with an ellipsis where the date text overflows the
                    // width left to it.
                    Text(
                        text = fromDate,
                        color = if (isActive) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = AppTypography.bodySmall,
                    )
                    // Vertical separator between date and time
                    Spacer(
                        modifier = Modifier
                            .padding(start = dividerHorizontalPadding, end = dividerHorizontalPadding)
                            .width(1.dp)
                            .height(13.dp)
                            .background(AppTheme.colors.divider),
                    )
                    // When active, the time uses the highlight color so it stands apart from the
                    // date; when inactive, both use textSecondary.
                    Text(
                        text = fromTime,
                        color = if (isActive) AppTheme.colors.highlight else AppTheme.colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = AppTypography.bodySmall,
                    )
                }
                AppSpacerVertical(size = itemSpacing)
                // Same layout as the start line, but for the end of the range and wired to
                // onToClick.
                Row(
                    modifier = Modifier.clickable { onToClick() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = toDate,
                        color = if (isActive) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = AppTypography.bodySmall,
                    )
                    // The same 1.dp by 13.dp divider-colored bar as in the start line, padded on
                    // both sides by dividerHorizontalPadding.
                    Spacer(
                        modifier = Modifier
                            .padding(start = dividerHorizontalPadding, end = dividerHorizontalPadding)
                            .width(1.dp)
                            .height(13.dp)
                            .background(AppTheme.colors.divider),
                    )
                    Text(
                        text = toTime,
                        color = if (isActive) AppTheme.colors.highlight else AppTheme.colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = AppTypography.bodySmall,
                    )
                }
            }

            // The DropdownMenu positions itself relative to this Box, so the menu opens anchored
            // at the overflow icon.
            Box(contentAlignment = Alignment.TopStart) {
                // A tap only opens the menu; no period is reported until an item is clicked.
                Image(
                    painter = painterResource(R.drawable.ic_more),
                    contentDescription = null,
                    modifier = Modifier.clickable { expanded.value = true },
                    colorFilter = ColorFilter.tint(
                        if (isActive) AppTheme.colors.iconEnabled else AppTheme.colors.iconDisabled,
                    ),
                )
                // Closing by tapping outside the menu goes through onDismissRequest, which only
                // clears the flag and never calls onChangeInterval.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                    modifier = Modifier
                        .width(200.dp)
                        .background(AppTheme.colors.background),
                ) {
                    // Each item reports its Period first and then closes the menu; for example,
                    // tapping Yesterday calls onChangeInterval(Period.YESTERDAY) once and sets
                    // expanded to false.
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(Period.TODAY)
                            expanded.value = false
                        },
                    ) {
                        Text(
                            text = "Today",
                            color = AppTheme.colors.textPrimary,
                            style = AppTypography.bodyMediumMedium,
                        )
                    }
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(Period.YESTERDAY)
                            expanded.value = false
                        },
                    ) {
                        Text(
                            text = "Yesterday",
                            color = AppTheme.colors.textPrimary,
                            style = AppTypography.bodyMediumMedium,
                        )
                    }
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(Period.WEEK)
                            expanded.value = false
                        },
                    ) {
                        Text(
                            text = "Week",
                            color = AppTheme.colors.textPrimary,
                            style = AppTypography.bodyMediumMedium,
                        )
                    }
                    DropdownMenuItem(
                        onClick = {
                            onChangeInterval(Period.MONTH)
                            expanded.value = false
                        },
                    ) {
                        Text(
                            text = "Month",
                            color = AppTheme.colors.textPrimary,
                            style = AppTypography.bodyMediumMedium,
                        )
                    }
                }
            }
        }

        // The bottom divider sits inside the Column, so it is drawn over the background color and
        // is subject to the caller's modifier.
        if (showBottomDivider) {
            AppDivider()
        }
    }
}
