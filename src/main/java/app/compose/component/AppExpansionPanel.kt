/*
 * A collapsible section made of a 48dp full-width header, holding a title and a dropdown arrow,
 * with caller-supplied content below it. The panel keeps no open or closed state of its own. A tap
 * on the header only calls onStateChange, so the caller must flip expanded itself or nothing
 * changes. The arrow's rotation and the content's appearance are both driven by the same expanded
 * flag, so they animate together.
 */
package app.compose.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppTheme
import theme.defaultTextSize
import theme.horizontalPadding

/**
 * The opt-in is needed because combinedClickable is marked experimental; only its onClick is used
 * here.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AppExpansionPanel(
    title: String,
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onStateChange: () -> Unit,
    content: @Composable () -> Unit,
) {

    // Arrow rotation: pointing up while expanded
    val degrees by animateFloatAsState(if (expanded) 180f else 0f)

    // The caller's modifier applies to the whole column, header and content alike, while the
    // header row builds its own modifier chain.
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(AppTheme.colors.background)
                .combinedClickable(onClick = {
                    onStateChange()
                })
                .padding(start = horizontalPadding, end = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = AppTheme.colors.textPrimary,
                fontSize = defaultTextSize,
                fontWeight = FontWeight.Medium,
                lineHeight = 24.sp,
            )

            // This weighted spacer takes all the width left over, which keeps the arrow at the end
            // of the row however short or long the title is.
            Spacer(Modifier.weight(1f))

            Icon(
                Icons.Default.ArrowDropDown,
                contentDescription = "",
                modifier = Modifier.rotate(degrees),
                tint = AppTheme.colors.iconEnabled
            )
        }

        // Content animates in and out whenever expanded changes and leaves composition once it is
        // fully hidden.
        AnimatedVisibility(expanded) {
            content()
        }
    }
}
