/*
 * Lays out one unit row in three parts: a fixed-width icon, a middle column that takes the
 * remaining width and stacks title, subtitle, widget row and bottom row, and a trailing menu
 * button. The view model, which may be null, and the state go unchanged to each middle part. Only
 * onMenu is handled here.
 */
package ui.unitcard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ui.unit.Dimens
import app.ui.unit.UnitIcons
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import theme.AppColors
import theme.AppTheme

/**
 * One unit of the units list: icon, the configured title and subtitle, the indicator widgets and
 * the bottom row, with the menu button at the end.
 */
@Composable
fun UnitCard(
    unitCardViewModel: UnitCardViewModel?,
    unitCardState: UnitCardUiState,
    onMenu: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Top alignment keeps the icon and menu button level with the title when the middle column
    // grows tall.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = AppColors.itemSpacing),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon column is the icon size plus iconPadding on both sides; for example, a size of
        // 40 with 8.dp padding gives 56.dp.
        UnitCartIcon(
            imageUrl = unitCardState.unit.iconUrl,
            modifier = Modifier.width(Dimens.size.dp + AppColors.iconPadding * 2),
        )
        // weight(1f) gives this column the width left after the icon and menu button, so long text
        // cannot push the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            UnitCardTitle(unitCardViewModel, unitCardState)
            UnitCardSubtitle(unitCardViewModel, unitCardState)
            UnitCardWidgetRow(
                unitCardViewModel,
                unitCardState,
                modifier = Modifier.padding(top = AppColors.spacing),
            )
            UnitCardBottomRow(unitCardViewModel, unitCardState)
        }
        IconButton(onClick = onMenu) {
            // With a null contentDescription, screen readers get no label for this button's image.
            Image(
                painter = painterResource(UnitIcons.moreIcon),
                contentDescription = null,
                colorFilter = ColorFilter.tint(AppTheme.colors.iconPrimary),
            )
        }
    }
}
