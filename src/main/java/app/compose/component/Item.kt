/*
 * A list row with a caller-supplied image, a one-line title and a trailing selection mark,
 * optionally followed by a divider. Selection is only read here. A tap anywhere in the column,
 * divider included, calls onClick, and the caller must update selected in response. enabled does
 * not stop clicks. It only picks how the selection is shown: a checkbox when true, or a done icon
 * (or nothing) when false.
 */
package app.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.defaultTextSize
import theme.horizontalPadding
import theme.itemImageSpacing
import theme.itemTrailingSpacing
import app.ui.checkbox.AppCheckbox
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer

@Composable
fun Item(
    image: @Composable () -> Unit,
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showDivider: Boolean = true,
    onClick: () -> Unit
) {
    // clickable sits on the outer column, so the tap target covers the divider as well as the row,
    // and no enabled check guards it.
    Column(
        modifier = modifier
            .background(AppTheme.colors.background)
            .clickable { onClick() },
    ) {
        Row(
            modifier = Modifier
                .height(70.dp)
                .padding(start = horizontalPadding, end = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            image()
            AppSpacer(width = itemImageSpacing)
            // The weight gives the title whatever width the image, spacers and trailing mark
            // leave, so a long title is cut with an ellipsis on one line rather than pushing the
            // mark off the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.textPrimary,
                fontSize = defaultTextSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            AppSpacer(width = itemTrailingSpacing)
            if (enabled) {
                // No change handler is passed, so the checkbox only reflects selected and toggling
                // is left to the column's onClick.
                AppCheckbox(checked = selected, onCheckedChange = null)
            } else {
                // A disabled item that is not selected shows no trailing mark, and the trailing
                // spacer becomes the row's last element.
                if (selected) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_done),
                        contentDescription = null,
                        tint = AppTheme.colors.primary,
                    )
                }
            }
        }
        if (showDivider) {
            AppDivider()
        }
    }
}
