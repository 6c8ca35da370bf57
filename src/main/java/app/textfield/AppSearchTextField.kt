/*
 * Draws a single-line, shadowed, rounded search box whose text is held by the caller. Every
 * keystroke goes to onValueChange, and so does the empty string sent by the clear button. Gaining
 * focus calls onFocus, and losing focus hides the soft keyboard. The placeholder, leading icon and
 * clear icon content come from shared lambdas.
 */
package app.textfield

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import theme.AppTheme
import app.theme.cornerRadius
import app.theme.shadowElevation
import app.theme.textSize

@Composable
fun AppSearchTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onFocus: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // remember keeps a single FocusRequester across recompositions, so the focusRequester modifier
    // stays bound to the same instance.
    val focusRequester = remember { FocusRequester() }

    TextField(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = modifier
            .fillMaxWidth()
            .shadow(shadowElevation)
            .focusRequester(focusRequester)
            .onFocusChanged { focusState ->
                if (!focusState.isFocused) {
                    // The controller can be null, and the safe call then skips hiding.
                    keyboardController?.hide()
                } else {
                    onFocus()
                }
            },
        textStyle = TextStyle(color = AppTheme.colors.text, fontSize = textSize),
        placeholder = AppSearchTextFieldSingletons.searchLabelLambda,
        leadingIcon = AppSearchTextFieldSingletons.leadingIconLambda,
        trailingIcon = {
            if (value.isNotEmpty()) {
                IconButton(
                    onClick = { onValueChange("") },
                    content = AppSearchTextFieldSingletons.trailingIconLambda
                )
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(cornerRadius),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = AppTheme.colors.background,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}
