/*
 * Keeps two composable lambdas in one internal object, so a single instance of each is shared
 * across the module. One draws the close vector tinted with iconTint. The other renders an
 * AppTextField filled with fixed sample content.
 */
package app.textfield

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import app.theme.iconTint
import com.jalberix.wialon_local_1504.R

internal object AppTextFieldSingletons {

    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_close),
            contentDescription = "",
            tint = iconTint
        )
    }

    /**
     * The field shows an error state, is read-only, displays the clear icon and allows up to 50
     * lines; its onValueChange ignores all input.
     */
    val labelledField: @Composable () -> Unit = {
        AppTextField(
            value = "Value",
            onValueChange = {},
            label = "Label",
            isError = true,
            supportingText = "Message",
            readOnly = true,
            showClearIcon = true,
            maxLines = 50
        )
    }
}
