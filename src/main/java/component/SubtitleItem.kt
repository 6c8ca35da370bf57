/*
 * Draws a list row in Compose. The outer Column takes the caller's modifier, paints the theme
 * background and makes the whole row one click target. An inner Row sets the two text lines beside
 * the checkbox, and a divider closes the row.
 */
package component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.checkbox.AppCheckbox
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding
import theme.itemTrailingSpacing

/**
 * A checkable row with a title and a subtitle. The checkbox gets no change handler, so selection
 * changes come only through onClick.
 */
@Composable
fun SubtitleItem(
    title: String,
    subTitle: String,
    isChecked: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .background(AppTheme.colors.background)
            .clickable { onClick() },
    ) {
        // The height is fixed at 70 dp whatever the text. Each text has maxLines = 1, so longer
        // strings are cut off instead of growing the row.
        Row(
            modifier = Modifier
                .height(70.dp)
                .padding(start = horizontalPadding, end = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left after the spacer and checkbox,
            // so a long title ends in an ellipsis rather than pushing the checkbox out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = AppTypography.title,
                    color = AppTheme.colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = subTitle,
                    style = AppTypography.subtitle,
                    color = AppTheme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            AppSpacer(width = itemTrailingSpacing)
            // With a null handler the checkbox only shows isChecked, so a caller that does not
            // change that value in onClick sees no change.
            AppCheckbox(checked = isChecked, onCheckedChange = null)
        }
        AppDivider()
    }
}
