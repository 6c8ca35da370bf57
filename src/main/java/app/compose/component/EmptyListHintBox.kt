/*
 * Shows a single-line hint, centered across the full width with horizontal padding, in the theme's
 * text color and size; a long hint ends in an ellipsis.
 */
package app.compose.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import theme.AppTheme
import theme.BOTTOM_PADDING
import theme.PADDING
import theme.TEXT_SIZE

/**
 * The default modifier adds bottom padding. Passing any modifier replaces that default, so a
 * caller that wants the gap must add it.
 */
@Composable
fun EmptyListHintBox(hint:String,modifier: Modifier=Modifier.padding(bottom = BOTTOM_PADDING)){
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PADDING),
        contentAlignment = Alignment.Center){
        Text(
            text=hint,
            modifier = Modifier,
            color = AppTheme.colors.text,
            fontSize = TEXT_SIZE,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
