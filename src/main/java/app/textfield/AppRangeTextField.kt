/*
 * Lays out a title above two numeric inputs placed side by side. Each input filters edits before
 * passing them to its own callback. The caller owns both strings: the composable only shows
 * firstValue and secondValue and forwards accepted edits, so the fields change on screen only when
 * the caller updates its state.
 */
package app.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.spacer.HorizontalSpacer
import theme.AppTheme
import app.theme.AppTypography
import app.theme.horizontalPadding
import app.theme.spacing
import app.theme.verticalPadding

/**
 * Numeric range field with two labelled inputs and a shared title.
 * Input that is neither empty nor a number is not passed to the callbacks.
 */
@Composable
fun AppRangeTextField(
    title: String,
    firstLabel: String,
    firstValue: String,
    onFirstValueChange: (String) -> Unit,
    secondLabel: String,
    secondValue: String,
    onSecondValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    firstEditable: Boolean = true,
    secondEditable: Boolean = true
) {
    // The theme background is chained after the caller's modifier, so any size or padding the
    // caller passes applies outside it.
    Box(
        modifier = modifier.background(AppTheme.colors.background)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = AppTypography.body1,
                color = AppTheme.colors.text
            )

            // Both fields take weight(1f), so they split the width left after the spacer equally,
            // and SpaceBetween has no spare room to spread.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                AppTextField(
                    value = firstValue,
                    onValueChange = { if (it.isEmpty() || it.toDoubleOrNull() != null) onFirstValueChange(it) },
                    modifier = Modifier.Companion.weight(1f),
                    label = firstLabel,
                    readOnly = !firstEditable,
                    keyboardType = KeyboardType.Number,
                    contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(start = 0.dp)
                )

                // The spacer's width is taken off first, and the two weighted fields share
                // whatever width remains.
                HorizontalSpacer(width = spacing)

                AppTextField(
                    value = secondValue,
                    onValueChange = { if (it.isEmpty() || it.toDoubleOrNull() != null) onSecondValueChange(it) },
                    modifier = Modifier.Companion.weight(1f),
                    label = secondLabel,
                    readOnly = !secondEditable,
                    keyboardType = KeyboardType.Number,
                    contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(start = 0.dp)
                )
            }
        }
    }
}
