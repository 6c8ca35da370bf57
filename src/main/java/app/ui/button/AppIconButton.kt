/*
 * Draws a circular, fixed-size button that holds one drawable icon. Its colors come from the app
 * theme unless the caller overrides them, and onClick is forwarded unchanged.
 */
package app.ui.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTheme

@Composable
fun AppIconButton(
    icon: Int,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = AppColors.iconButtonSize,
    contentColor: Color = AppTheme.colors.buttonContent,
    containerColor: Color = AppTheme.colors.surface,
    onClick: () -> Unit
) {
    // Zero content padding gives the icon the whole circle instead of the button's default inner
    // padding. In the disabled state containerColor and contentColor are ignored: the background
    // turns white and the icon takes the theme's disabledContent color.
    Button(
        modifier = modifier.size(size),
        enabled = enabled,
        contentPadding = PaddingValues(0.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = containerColor,
            contentColor = contentColor,
            disabledContentColor = AppTheme.colors.disabledContent,
            disabledBackgroundColor = Color.White
        ),
        // No elevation in any state
        elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
        onClick = { onClick() }
    ) {
        // icon is a drawable resource id resolved by painterResource. The null contentDescription
        // gives the icon no spoken label.
        Icon(
            painter = painterResource(icon),
            contentDescription = null
        )
    }
}
