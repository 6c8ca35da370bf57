/*
 * Renders one driver row for a selection list, showing the name, an optional unit name, an icon
 * and a checkbox. DriverItem lays out the row and hands the icon choice to DriverItemIcon.
 * DriverItemIcon picks a remote unit image, a default car image or an assign-driver vector,
 * depending on which unit data is present. The checked state is not held here: the caller owns it
 * and must recompose with the new value after onAssignedToTargetUnitChange fires. Both composables
 * dim or disable their content when driver.canEdit is false.
 */
package driver.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_local_1504.R
import app.driver.assignment.DriverUiModel
import app.ui.divider.AppDivider
import app.ui.checkbox.AppCheckbox
import app.image.GlideImageView
import theme.AppTheme
import theme.itemPaddingEnd
import theme.itemPaddingStart
import theme.itemSpacing
import theme.subtitleTextSize
import theme.titleTextSize
import app.ui.spacer.AppSpacer

/**
 * height fixes the row height at 56 dp by default. divider controls whether a line is drawn under
 * the row, so a caller can leave it off, for example on a last item.
 */
@Composable
fun DriverItem(
    driver: DriverUiModel,
    checked: Boolean,
    modifier: Modifier = Modifier,
    height: Dp = 56.dp,
    divider: Boolean = true,
    onAssignedToTargetUnitChange: (Boolean) -> Unit
) {
    // The outer column stacks the row and the optional divider so both share the full width and
    // the item background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppTheme.colors.itemBackground)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .padding(start = itemPaddingStart, end = itemPaddingEnd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all the width left after the 30 dp icon box, the spacer
            // and the checkbox, so a long name ellipsizes instead of pushing the checkbox out of
            // the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = driver.name,
                    color = AppTheme.colors.textPrimary,
                    fontSize = titleTextSize,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The subtitle appears only when the driver has a unit and that unit's name is
                // non-null; otherwise the column holds just the name line.
                driver.unit
                    ?.name
                    ?.let { unitName ->
                        Text(
                            text = unitName,
                            color = AppTheme.colors.textSecondary,
                            fontSize = subtitleTextSize,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
            }
            // The box is the same 30 dp as the icon container, so the badge aligned to BottomEnd
            // overlaps the icon's corner.
            Box(
                modifier = Modifier.size(30.dp),
                contentAlignment = Alignment.Center
            ) {
                DriverItemIcon(
                    driver = driver,
                    containerSize = 30.dp,
                    imageSize = 30
                )
                // Warning badge in the corner of the icon
                if (driver.exclusive) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_warning),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.BottomEnd)
                    )
                }
            }
            AppSpacer(width = itemSpacing)
            // The checkbox is disabled when canEdit is false, matching the dimmed icon. A toggle
            // goes straight to the callback, and the tick changes only once the caller passes a
            // new checked value.
            AppCheckbox(
                checked = checked,
                enabled = driver.canEdit,
                onCheckedChange = onAssignedToTargetUnitChange
            )
        }
        if (divider) {
            AppDivider()
        }
    }
}

/**
 * containerSize sizes the surrounding box as a Dp, while imageSize is an Int passed to
 * GlideImageView and converted with .dp for the fallback image.
 */
@Composable
private fun DriverItemIcon(driver: DriverUiModel, containerSize: Dp, imageSize: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.size(containerSize),
        contentAlignment = Alignment.Center
    ) {
        // A unit with an iconUrl gets the remote image, a unit without one gets the default car
        // drawable, and no unit gets the tinted assign-driver icon. Each elvis fallback runs only
        // when its receiver is null, because a let that runs returns non-null Unit.
        driver.unit?.let { unit ->
            unit.iconUrl?.let { url ->
                GlideImageView(
                    iconUrl = url,
                    iconSize = imageSize,
                    isEnabled = driver.canEdit
                )
            } ?: Image(
                painter = painterResource(id = R.drawable.ic_car_default),
                contentDescription = null,
                modifier = modifier.size(imageSize.dp).let { if (driver.canEdit) it else it.alpha(0.5f) }
            )
        } ?: Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_assign_driver),
            contentDescription = null,
            modifier = if (driver.canEdit) Modifier else Modifier.alpha(0.5f),
            tint = if (driver.canEdit) AppTheme.colors.iconEnabled else AppTheme.colors.iconDisabled
        )
    }
}
