package app.icon

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.image.GlideImageView
import app.ui.unit.Dimens
import app.ui.unit.UnitIcons

/**
 * A unit's icon loaded from its URL; an empty URL shows the default car icon. A disabled icon is
 * drawn dimmed.
 */
@Composable
fun UnitIcon(
    icon: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    if (icon.isNotEmpty()) {
        GlideImageView(
            iconUrl = icon,
            iconSize = Dimens.size,
            isEnabled = enabled,
            modifier = modifier,
        )
    } else {
        Image(
            painter = painterResource(UnitIcons.carDefaultIcon),
            contentDescription = null,
            modifier = modifier
                .size(Dimens.size.dp)
                .alpha(if (enabled) 1f else 0.5f),
        )
    }
}
