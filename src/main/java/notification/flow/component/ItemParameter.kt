/*
 * Draws one tappable entry of a parameter list: a fixed-height row with the parameter text and a
 * check mark, then a divider. The entry compares its own parameter with uiState.selectedParameter
 * to decide whether it is marked. It reports taps only through onClick, so changing the selection
 * is left to the caller.
 */
package notification.flow.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.divider.AppDivider
import garveTro.ParametersUiState
import app.ui.spacer.HorizontalSpacer
import theme.AppTheme
import theme.horizontalPadding
import theme.itemSpacing
import theme.itemTextSize

@Composable
fun ItemParameter(
    modifier: Modifier = Modifier,
    uiState: ParametersUiState,
    parameter: String,
    onClick: () -> Unit
) {
    // The click handler is on the whole column, so a tap on the divider also counts as a tap on
    // the entry.
    Column(
        modifier = modifier
            .background(color = AppTheme.colors.background)
            .clickable { onClick() }
    ) {
        // Every entry gets the same fixed 70 dp height.
        Row(
            modifier = Modifier
                .height(70.dp)
                .padding(start = horizontalPadding, end = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text all the width left after the spacer and icon. A long name
            // is therefore cut to one line with an ellipsis instead of pushing the check mark out
            // of the row.
            Text(
                text = parameter,
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.text,
                fontSize = itemTextSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            HorizontalSpacer(width = itemSpacing)
            // The check mark keeps its place in the row and is only shown for the selected parameter
            Image(
                imageVector = Icons.Filled.Check,
                contentDescription = "",
                alpha = if (uiState.selectedParameter == parameter) 1f else 0f,
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary)
            )
        }
        AppDivider()
    }
}
