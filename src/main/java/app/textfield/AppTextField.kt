/*
 * Lays out AppBasicTextField in a column with an optional supporting line under it, turning the
 * plain parameters here into the slots and options that field takes. The field keeps no text of
 * its own: it shows only value, and every edit, including a tap on the clear icon, goes out
 * through onValueChange, so the caller must feed the new text back in as value.
 */
package app.textfield

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import theme.AppTheme

/**
 * The app's text field: an optional floating label, an optional clear icon while there is text,
 * and an optional supporting line below, drawn in the error colour when isError is set.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isError: Boolean = false,
    supportingText: String? = null,
    showClearIcon: Boolean = false,
    maxLines: Int = 1,
    keyboardType: KeyboardType = KeyboardType.Text,
    contentPadding: PaddingValues = TextFieldDefaults.textFieldWithLabelPadding(),
) {
    Column(modifier = modifier) {
        // singleLine follows maxLines, so only the default 1 makes the field single-line; maxLines
        // = 3 lets it wrap onto up to three lines.
        AppBasicTextField(
            value = value,
            onValueChange = onValueChange,
            contentPadding = contentPadding,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            readOnly = readOnly,
            label = label?.let { { Text(text = it) } },
            trailingIcon = if (showClearIcon && value.isNotEmpty() && !readOnly) {
                { IconButton(onClick = { onValueChange("") }, content = AppTextFieldSingletons.closeIcon) }
            } else {
                // With no clear icon, an empty value or a read-only field there is no trailing
                // slot; after a tap sends "" the value is empty, so the icon goes away.
                null
            },
            isError = isError,
            visualTransformation = if (keyboardType == KeyboardType.Password) {
                // Only the Password keyboard type masks the text; any other type shows it as
                // typed.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = maxLines == 1,
            maxLines = maxLines,
        )
        // A null supportingText leaves the line out, while an empty string still adds an empty
        // Text.
        if (supportingText != null) {
            Text(
                text = supportingText,
                color = if (isError) AppTheme.colors.error else AppTheme.colors.textSecondary,
            )
        }
    }
}
