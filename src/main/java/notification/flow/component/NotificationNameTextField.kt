/*
 * Text field for the notification name. When enabled is true it is drawn as an error with the
 * can't-be-empty text; otherwise takeIf passes null and no supporting text appears.
 */
package notification.flow.component

import androidx.compose.runtime.Composable
import com.jalberix.wialon_local_1504.R
import androidx.compose.ui.res.stringResource
import app.textfield.AppTextField

@Composable
fun NotificationNameTextField(
    name: String,
    enabled: Boolean,
    onNameChange: (String) -> Unit
) {
    AppTextField(
        value = name,
        onValueChange = onNameChange,
        label = stringResource(R.string.name),
        supportingText = stringResource(R.string.cant_be_empty).takeIf { enabled },
        isError = enabled
    )
}
