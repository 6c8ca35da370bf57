/*
 * Draws a single-line search field styled for the primary colour and ties its focus to whether the
 * soft keyboard is visible. keyboardAsState watches global layout passes of the hosting view and
 * publishes whether the IME inset is visible. AppSearchOnPrimaryBar reads that state and clears
 * focus whenever the keyboard is reported hidden. Losing focus in turn hides the keyboard, gaining
 * focus calls onFocus, and the Done action both hides the keyboard and clears focus. The caller
 * owns the text: the field shows value and reports every edit, including the clear button's empty
 * string, through onValueChange.
 */
package app.search

import android.view.ViewTreeObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import theme.AppTheme
import theme.searchBarCornerRadius
import theme.searchBarElevation
import theme.searchTextSize

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppSearchOnPrimaryBar(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onFocus: () -> Unit,
) {
    val colors = TextFieldDefaults.textFieldColors(
        backgroundColor = AppTheme.colors.primary,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
    )
    val textStyle = TextStyle(
        color = AppTheme.colors.onPrimary,
        fontSize = searchTextSize,
    )
    val shape = RoundedCornerShape(searchBarCornerRadius)
    // The indicator line, the text field and the decoration box share this one interaction source,
    // so all three react to the same focus and press state.
    val interactionSource = remember { MutableInteractionSource() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    val isKeyboardOpen by keyboardAsState() // State of Keyboard Visible or not, controlled by insets

    // Drop the focus once the keyboard has been hidden
    if (!isKeyboardOpen) {
        // This runs during composition rather than in an effect, so it fires on every
        // recomposition while isKeyboardOpen is false. That includes the first frame, because
        // keyboardAsState starts at false before any layout pass has reported insets.
        focusManager.clearFocus()
    }

    Surface(
        modifier = modifier
            .clip(shape)
            .background(AppTheme.colors.primary)
            .fillMaxWidth(),
        elevation = searchBarElevation,
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = with(TextFieldDefaults) {
                Modifier
                    .indicatorLine(
                        enabled = true,
                        isError = false,
                        interactionSource = interactionSource,
                        colors = colors,
                    )
                    .fillMaxWidth()
                    .background(AppTheme.colors.primary)
                    .height(44.dp)
                    .focusRequester(focusRequester)
                    .onFocusChanged { focusState ->
                        if (!focusState.isFocused) {
                            // Losing focus, whether through clearFocus above or the Done action,
                            // hides the keyboard. keyboardController is nullable, and when it is
                            // null nothing is hidden.
                            keyboardController?.hide()
                        } else {
                            // Gaining focus is the only path to onFocus. Nothing here calls
                            // requestFocus on focusRequester, so focus comes from the user
                            // interacting with the field.
                            onFocus()
                        }
                    }
            },
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(colors.cursorColor(isError = false).value),
            decorationBox = { innerTextField ->
                TextFieldDefaults.TextFieldDecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    placeholder = {
                        Text(text = stringResource(android.R.string.search_go))
                    },
                    leadingIcon = {
                        Icon(imageVector = Icons.Default.Search, contentDescription = null)
                    },
                    trailingIcon = {
                        if (value.isNotEmpty()) {
                            // The clear button is composed only when value is non-empty and clears
                            // by reporting an empty string. The field shows empty only once the
                            // caller passes that string back as value.
                            IconButton(onClick = { onValueChange("") }) {
                                Icon(imageVector = Icons.Default.Close, contentDescription = null)
                            }
                        }
                    },
                    colors = colors,
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                )
            },
        )
    }
}

@Composable
fun keyboardAsState(): State<Boolean> {
    // Starts false, so callers see a hidden keyboard until the first global layout pass updates
    // the value.
    val isImeVisible = remember { mutableStateOf(false) }
    val view = LocalView.current
    val viewTreeObserver = view.viewTreeObserver
    // Keyed on the observer instance, so if the view returns a different ViewTreeObserver, the old
    // listener is removed and a new one is registered on the new observer.
    DisposableEffect(viewTreeObserver) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val insets = ViewCompat.getRootWindowInsets(view)
            // If the root insets are unavailable, the keyboard is assumed visible, so the search
            // bar keeps its focus rather than dropping it.
            isImeVisible.value = insets?.isVisible(WindowInsetsCompat.Type.ime()) ?: true
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Removes the listener from the same observer it was added to, when this leaves
        // composition or the key changes.
        onDispose {
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    return isImeVisible
}
