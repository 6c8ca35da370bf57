/*
 * Draws one selectable list entry: a fixed-height row with a single-line label and, when selected
 * is true, a tinted check mark, then a divider. The caller owns the selection state, and a tap
 * only calls onSelect through a debounced click handler. The check mark therefore appears only
 * after the caller recomposes with selected set to true.
 */
package app.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.compose.debounce.debouncedClickable
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer
import theme.AppTheme
import theme.PADDING
import theme.SPACER
import theme.SelectedIconColor
import theme.TEXT_SIZE

@Composable
fun AppSelector(
    text:String,
    selected:Boolean,
    modifier: Modifier=Modifier,
    onSelect:()->Unit
) {
    // The click handler is on the whole Column, so a tap on the divider also calls onSelect.
    // Caller modifiers come first and are applied outside the background.
    Column(
        modifier=modifier
            .background(AppTheme.colors.background)
            .debouncedClickable {
                onSelect()
            },
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier= Modifier
                .height(70.dp)
                .padding(start = PADDING, end = PADDING),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the label all the width the icon leaves free, so long text ends in an
            // ellipsis instead of pushing the check mark out of the row.
            Text(
                modifier = Modifier.weight(1f),
                text = text,
                color = AppTheme.colors.text, fontSize = TEXT_SIZE,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            AppSpacer(height = SPACER)
            if(selected){
                Image(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(SelectedIconColor)
                )
            }
        }
        AppDivider()
    }
}
