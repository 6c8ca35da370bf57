/*
 * Draws a Material-style text field on top of BasicTextField. The caller's modifier gets the
 * container background in the given shape, then the TextFieldDefaults indicator line, then its
 * default minimum size. The decoration box lays out the label, placeholder and icons around the
 * inner text with the caller's content padding. One TextFieldColors object supplies the
 * background, text, cursor and indicator colors. One interactionSource is shared by the indicator,
 * the field and the decoration box, so focus and press states reach all three.
 */
package app.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Basic text field drawn inside the decoration box of TextFieldDefaults, with the container
 * background, the indicator line and the default minimum size of TextFieldDefaults.
 */
@Composable
fun AppBasicTextField(
    value: String,
    onValueChange: (String) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    placeholder: (@Composable () -> Unit)? = null,
    label: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = MaterialTheme.shapes.small.copy(bottomEnd = ZeroCornerSize, bottomStart = ZeroCornerSize),
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(),
) {
    // Declared var so it can be replaced below while keeping the style's own color when one is
    // set.
    var textColor = textStyle.color

    // When the text style brings no color (packed value 16), the colors' text color is used.
    if (textColor == Color.Unspecified) {
        // Reading the State's value during composition recomposes this function when the color for
        // the enabled state changes.
        textColor = colors.textColor(enabled).value
    }

    // In merge the argument's set attributes win, so only the color is overridden and font, size
    // and the rest come from textStyle.
    val mergedTextStyle = textStyle.merge(TextStyle(color = textColor))

    // The incoming modifier is shadowed so every later step builds on the one carrying the
    // background; the indicator line is added after it and so is drawn over the background.
    @Suppress("NAME_SHADOWING")
    val modifier = modifier.background(
        colors.backgroundColor(enabled).value,
        shape,
    )

    // indicatorLine is a member extension of TextFieldDefaults, so it is only callable inside this
    // with scope.
    val indicatorModifier = with(TextFieldDefaults) {
        modifier.indicatorLine(enabled, isError, interactionSource, colors)
    }

    // defaultMinSize only applies when incoming constraints set no larger minimum, so caller-given
    // sizes still take precedence.
    val sizeModifier = indicatorModifier.defaultMinSize(
        TextFieldDefaults.MinWidth,
        TextFieldDefaults.MinHeight,
    )

    // The cursor color follows isError, not enabled. The decoration box gets the same value,
    // transformation and interactionSource as the field, so it can decide whether to float the
    // label and show the placeholder.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = sizeModifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = mergedTextStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor(isError).value),
        decorationBox = @Composable { innerTextField ->
            TextFieldDefaults.TextFieldDecorationBox(
                value,
                innerTextField,
                enabled,
                singleLine,
                visualTransformation,
                interactionSource,
                isError,
                placeholder = placeholder,
                label = label,
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
                colors = colors,
                contentPadding = contentPadding,
            )
        },
    )
}
