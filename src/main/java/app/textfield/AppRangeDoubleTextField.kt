/*
 * Shows two decimal inputs side by side under one title, on the theme background with AppColors
 * padding. Unlike AppNumberTextField, both callbacks pass on every edit without checking it, so
 * the caller must handle text such as "abc" or "-". Each field has its own error flag: enabled
 * drives the first and secondEnabled drives the second. Neither flag is passed as an enabled
 * state.
 */
package app.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.spacer.HorizontalSpacer
import theme.AppColors
import theme.AppTheme
import theme.AppTypography

/**
 * The composable keeps no state of its own; both values come from the caller, and edits are only
 * reported through the two callbacks.
 */
@Composable
fun AppRangeDoubleTextField(
    title: String,
    firstLabel: String,
    firstValue: String,
    onFirstValueChange: (String) -> Unit,
    secondLabel: String,
    secondValue: String,
    onSecondValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    secondEnabled: Boolean = true
) {
    Box(
        modifier = modifier.background(AppTheme.colors.background)
    ) {
        // Symmetric horizontal and vertical padding gives the same result as the four explicit
        // sides in AppNumberTextField.
        Column(
            modifier = Modifier.padding(
                horizontal = AppColors.horizontalPadding,
                vertical = AppColors.verticalPadding,
            ),
        ) {
            Text(
                text = title,
                color = AppTheme.colors.secondary,
                style = AppTypography.titleStyle()
            )
            // Because both fields have weight 1f, the row fills the width offered by the column
            // and splits what the spacer leaves equally. For example, a 300 dp row with a 16 dp
            // spacer gives each field 142 dp.
            Row(
                modifier = Modifier
            ) {
                // The first value is passed to its callback unchanged, whatever text was typed.
                AppTextField(
                    value = firstValue,
                    onValueChange = { newValue ->
                        onFirstValueChange(newValue)
                    },
                    label = firstLabel,
                    contentPadding = TextFieldDefaults.contentPaddingWithLabel(start = 0.dp),
                    isError = !enabled,
                    keyboardType = KeyboardType.Decimal,
                    modifier = Modifier.weight(1f),
                )
                HorizontalSpacer(
                    width = AppColors.fieldSpacing
                )
                // The second field's error state comes from secondEnabled, not enabled, so the two
                // fields can show errors independently.
                AppTextField(
                    value = secondValue,
                    onValueChange = { newValue ->
                        onSecondValueChange(newValue)
                    },
                    label = secondLabel,
                    contentPadding = TextFieldDefaults.contentPaddingWithLabel(start = 0.dp),
                    isError = !secondEnabled,
                    keyboardType = KeyboardType.Decimal,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
