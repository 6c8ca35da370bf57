package app.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTheme
import theme.AppTypography

/**
 * The enabled flag is not passed to AppTextField as an enabled state; false only sets isError on
 * it.
 */
@Composable
fun AppNumberTextField(
    title: String,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onValueChange: (String) -> Unit
) {
    Box(
        modifier = modifier.background(AppTheme.colors.background)
    ) {
        // The start and end padding follow the layout direction, so in a right-to-left layout the
        // horizontal padding swaps sides.
        Column(
            modifier = Modifier.padding(
                start = AppColors.horizontalPadding,
                top = AppColors.verticalPadding,
                end = AppColors.horizontalPadding,
                bottom = AppColors.verticalPadding,
            ),
        ) {
            Text(
                text = title,
                color = AppTheme.colors.secondary,
                style = AppTypography.titleStyle()
            )
            AppTextField(
                value = value,
                onValueChange = { newValue ->
                    // Only an empty input or one that parses as a number is passed on
                    if (newValue.isEmpty() || newValue.toDoubleOrNull() != null) {
                        onValueChange(newValue)
                    }
                },
                label = label,
                contentPadding = TextFieldDefaults.contentPaddingWithLabel(start = 0.dp),
                isError = !enabled,
                keyboardType = KeyboardType.Decimal
            )
        }
    }
}
