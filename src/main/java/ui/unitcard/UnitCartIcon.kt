/*
 * Draws a unit's icon centered in a full-width, padded box, using a remote image when a URL is
 * given and the bundled default car icon otherwise.
 */
package ui.unitcard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.image.GlideImageView
import app.ui.unit.Dimens
import app.ui.unit.UnitIcons
import theme.AppColors

/**
 * A non-null URL loads a remote image at a fixed 36dp square. Otherwise the default car icon is
 * drawn at Dimens.size dp.
 */
@Composable
fun UnitCartIcon(
    imageUrl: String?, modifier: Modifier = Modifier
) {
    // Padding is applied after fillMaxWidth, so the icon is inset inside the full available width
    // rather than widening it.
    val padding = AppColors.iconPadding
    val modifierFill = modifier
        .fillMaxWidth()
        .padding(padding)
    Box(modifierFill, contentAlignment = Alignment.Center) {
        if (imageUrl != null) {
            // Dimens.size is passed to GlideImageView, but the modifier here fixes the displayed
            // box at 36dp on both sides.
            GlideImageView(
                imageUrl,
                Dimens.size,
                modifier = Modifier
                    .height(36.dp)
                    .width(36.dp)
            )
        } else {
            // Shown whenever imageUrl is null; an empty URL string still takes the remote branch.
            Image(
                painter = painterResource(UnitIcons.carDefaultIcon),
                contentDescription = "",
                modifier = Modifier.size(Dimens.size.dp),
            )
        }
    }
}
