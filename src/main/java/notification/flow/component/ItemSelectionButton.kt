/*
 * Shows a selection button whose subtitle sums up the chosen items; when enabled is true it also
 * shows a can't-be-empty note.
 */
package notification.flow.component

import androidx.compose.runtime.Composable
import com.jalberix.wialon_local_1504.R
import androidx.compose.ui.res.stringResource
import app.ui.button.AppSelectionButton

@Composable
fun ItemSelectionButton(
    title: String,
    itemNames: List<String>,
    enabled: Boolean,
    onSelectItems: () -> Unit
) {
    // An empty list gives select_items, and one or two names are joined as "A, B". Three or more
    // names give selected_items followed by " 3".
    val textButtonVehicle =
        if (itemNames.isEmpty()) stringResource(R.string.select_items) else itemNames.takeIf { it.size < 3 }
            ?.joinToString(", ") ?: stringResource(R.string.selected_items) + " " + itemNames.size
    AppSelectionButton(
        title = title,
        subtitle = textButtonVehicle,
        description = stringResource(R.string.cant_be_empty),
        showDescription = enabled,
        onClick = { onSelectItems() }
    )
}
