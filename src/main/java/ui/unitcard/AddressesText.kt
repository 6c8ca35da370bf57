/*
 * Shows a unit's address string as one medium-weight text in the primary text colour and subtitle
 * size. The caller sets the line range, and text that runs past maxLines ends with an ellipsis.
 */
package ui.unitcard

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.font.FontWeight
import app.ui.unit.Dimens
import theme.AppTheme

@Composable
fun AddressesText(
    addresses: String,
    minLines: Int,
    maxLines: Int,
    modifier: Modifier = Modifier
) {
    val dimens = Dimens
    // The caller passes minLines so the text keeps the height of that many lines even when the
    // address is short; the geofence field uses 1/1 or 2/2.
    Text(
        text = addresses,
        modifier = modifier,
        color = AppTheme.colors.textPrimary,
        fontSize = dimens.subtitleTextSize,
        fontWeight = FontWeight.Medium,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        minLines = minLines
    )
}
