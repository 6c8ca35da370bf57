package app.ui.spacer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Empty space of the given width and height; size, when given, sets both.
 */
@Composable
fun AppSpacer(
    width: Dp = 0.dp,
    height: Dp = 0.dp,
    size: Dp? = null,
    modifier: Modifier = Modifier
) {
    Spacer(modifier.size(width = size ?: width, height = size ?: height))
}

/** Vertical space between the items of a column. */
@Composable
fun AppSpacerVertical(size: Dp, modifier: Modifier = Modifier) {
    Spacer(modifier.height(size))
}

/** Horizontal space between the items of a row. */
@Composable
fun HorizontalSpacer(width: Dp, modifier: Modifier = Modifier) {
    Spacer(modifier.width(width))
}

/** Vertical space between the items of a column. */
@Composable
fun VerticalSpacer(height: Dp, modifier: Modifier = Modifier) {
    Spacer(modifier.height(height))
}
