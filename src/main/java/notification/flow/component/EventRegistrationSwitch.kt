package notification.flow.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import ui.switches.AppSwitch

/**
 * The "register event for unit" switch of the notification editors. It can be toggled only while
 * enabled.
 */
@Composable
fun EventRegistrationSwitch(
    enabled: Boolean,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    AppSwitch(
        text = stringResource(R.string.register_event_for_unit),
        checked = checked,
        enabled = enabled,
        onCheckedChange = onCheckedChange
    )
}
