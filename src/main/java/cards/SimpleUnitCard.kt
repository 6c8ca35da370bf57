/*
 * Lays out the card header in one Compose row: a fixed-width unit icon, a name that takes the
 * leftover width, then the optional progress and menu items and two fixed buttons, each button
 * drawn by the private CardButton helper.
 */
package cards

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.unit.Dimens
import app.ui.unit.UnitIcons
import app.unitcard.UnitCardUiState
import com.jalberix.wialon_local_1504.R
import theme.AppColors
import theme.AppTheme
import ui.unitcard.UnitCartIcon

/**
 * The unit card without indicators: icon and name, then the optional menu icon (shown only when
 * onMenuClick is given), the edit button and the close button. isLoading shows a small progress
 * indicator before the buttons.
 */
@Composable
fun SimpleUnitCard(
    unitCardState: UnitCardUiState,
    iconVideoSettingsRes: Int,
    isLoading: Boolean,
    onEditClick: () -> Unit,
    onCloseClick: () -> Unit,
    onMenuClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is extended here, so fill and padding are added on top of whatever it
    // already sets.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = AppColors.itemSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The width is the icon size plus padding on both sides, so the icon column is equally
        // wide for every unit.
        UnitCartIcon(
            imageUrl = unitCardState.unit.iconUrl,
            modifier = Modifier.width(Dimens.size.dp + AppColors.iconPadding * 2),
        )
        // weight(1f) gives the name all width the icon and buttons leave; a long name is cut to
        // one line with an ellipsis instead of pushing the buttons out.
        Text(
            text = unitCardState.unit.name,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.titleText,
            fontSize = AppColors.titleTextSize,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(AppColors.spacingLg))
        }
        // The menu button comes before edit and close, so when it is absent those two keep the
        // right edge.
        if (onMenuClick != null) {
            CardButton(iconVideoSettingsRes, onMenuClick)
        }
        CardButton(UnitIcons.moreIcon, onEditClick)
        CardButton(R.drawable.ic_close, onCloseClick)
    }
}

/**
 * Each icon is tinted with iconPrimary, so every drawable shows in one theme color whatever its
 * own fill.
 */
@Composable
private fun CardButton(iconRes: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppTheme.colors.iconPrimary),
        )
    }
}
