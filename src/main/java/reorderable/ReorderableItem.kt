/*
 * Renders one reorderable list entry as a fixed-height row, with its label on the left and a
 * drag-handle icon on the right, followed by a divider.
 */
package reorderable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import app.ui.divider.AppDivider
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding
import theme.listItemHeight

/**
 * The modifier goes on the outer Column, so any caller-supplied offset or gesture moves the row
 * and its divider together.
 */
@Composable
fun ReorderableItem(reorderable: ReorderableEntry, modifier: Modifier = Modifier) =
    Column(modifier) {
        // SpaceBetween pushes the icon to the row's end.
        Row(
            Modifier.height(listItemHeight),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label only the width left after the icon, so a long label wraps
            // instead of pushing the handle out of the row.
            Text(
                reorderable.getLabel(LocalContext.current),
                Modifier.padding(start = horizontalPadding).weight(1f),
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Start,
                style = AppTypography.body
            )
            Icon(
                painterResource(R.drawable.ic_drag_handle_24px),
                "",
                Modifier.padding(end = horizontalPadding),
                tint = AppTheme.colors.iconEnabled
            )
        }
        // Each item draws its own divider, which therefore moves with it while dragged.
        AppDivider()
    }
