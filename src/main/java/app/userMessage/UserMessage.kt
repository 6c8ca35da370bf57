package app.userMessage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.ui.divider.AppDivider
import app.ui.spacer.VerticalSpacer
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding
import theme.itemSpacing
import theme.verticalPadding

/**
 * One user message: its head, date and body. With onClick it is a row of the message list: the
 * body is cut to two lines, and a row that is not selected (in the list: a message not read yet)
 * has its head in bold; in selection mode a checkbox shows the selection. Without onClick it is
 * the whole message, as the details screen shows it.
 */
@Composable
fun UserMessage(
    head: String,
    stringDate: String,
    body: String,
    modifier: Modifier = Modifier,
    isSelectionMode: Boolean = false,
    isSelected: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isSelectionMode) {
                Checkbox(checked = isSelected, onCheckedChange = null)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = head,
                    color = AppTheme.colors.textPrimary,
                    style = AppTypography.title,
                    fontWeight = if (onClick != null && !isSelected) FontWeight.Bold else FontWeight.Medium
                )
                Text(
                    text = stringDate,
                    color = AppTheme.colors.textSecondary,
                    style = AppTypography.bodySmall
                )
                VerticalSpacer(height = itemSpacing)
                Text(
                    text = body,
                    color = AppTheme.colors.textPrimary,
                    style = AppTypography.body,
                    maxLines = if (onClick != null) 2 else Int.MAX_VALUE,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        if (onClick != null) AppDivider()
    }
}
