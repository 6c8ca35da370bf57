/*
 * Draws a clickable list row with a title over a subtitle at the start and a chevron icon at the
 * end, then a full-width divider strip beneath it.
 */
package app.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_local_1504.R
import theme.AppColors
import theme.AppTheme
import theme.AppTypography

/**
 * A tap anywhere on the row calls onClick with true, and nothing here passes false. The row and
 * the divider are two sibling nodes, so the caller's layout stacks them, as a Column would.
 */
@Composable
fun TitleSubtitleItem(
    title: String,
    subtitle: String,
    onClick: (Boolean) -> Unit
) {
    // The clickable modifier comes after the fixed height, so the whole item height is the touch
    // target. SpaceBetween pushes the text to the start and the chevron to the end.
    Row(
        modifier = Modifier
            .background(AppTheme.colors.background)
            .fillMaxWidth()
            .height(AppColors.itemHeight)
            .clickable(onClick = { onClick(true) }),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .padding(vertical = AppColors.verticalPadding, horizontal = AppColors.horizontalPadding),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = title,
                style = AppTypography.title,
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Start,
            )

            Text(
                text = subtitle,
                style = AppTypography.subtitle,
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Start,
            )
        }
        // The positional padding is start, top, end, bottom, so only the end gets an inset,
        // matching the text's horizontal padding.
        Row(
            modifier = Modifier.padding(0.dp, 0.dp, AppColors.horizontalPadding, 0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription makes accessibility services skip the icon, leaving the
            // two texts to describe the row.
            Image(painter = painterResource(id = R.drawable.ic_baseline_chevron_right_24dp), contentDescription = null)
        }
    }
    // Divider below the item
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppColors.dividerHeight)
            .background(AppTheme.colors.divider)
    )
}
