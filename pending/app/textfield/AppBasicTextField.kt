package app.textfield

import a1.a9_2
import a1.t3_2
import a1.w7_2
import a1.y7_2

import a2.a3_2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.a0_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import c0.k_2
import c0.l_2

import c3.z2_2

import e0.o1_2

import h3.g1_2

import n0.i2_2
import n0.j2_2

/**
 * Basic text field drawn inside the decoration box of y7_2, with the container background,
 * the indicator line and the default minimum size of y7_2.
 */
@Composable
fun AppBasicTextField(
    value: String,
    onValueChange: (String) -> Unit,
    contentPadding: o1_2,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: z2_2 = a9_2.v().current,
    placeholder: (@Composable () -> Unit)? = null,
    label: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: g1_2 = g1_2.a.c(),
    keyboardOptions: j2_2 = j2_2.g.a(),
    keyboardActions: i2_2 = i2_2(),
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    interactionSource: l_2 = remember { k_2.a() },
    shape: a2.z2_2 = t3_2.b().c().d(bottomEnd = m0.c_2.c(), bottomStart = m0.c_2.c()),
    colors: w7_2 = y7_2.i(),
) {
    var textColor = textStyle.h()

    // When the text style brings no color (packed value 16), the colors' text color is used.
    if (textColor == a2.o1_2(16UL)) {
        textColor = colors.g(enabled).value
    }

    // Only the color is overridden here; the other attributes of textStyle are left to the merge.
    val mergedTextStyle = textStyle.I(z2_2(color = textColor))

    // Shadowing makes every later modifier chain onto the one carrying the background, so the fill
    // always follows the given shape.
    @Suppress("NAME_SHADOWING")
    val modifier = modifier.background(
        colors.a(enabled).value,
        shape,
    )

    val indicatorModifier = with(y7_2) {
        // This is chained after the background, keeping the indicator drawn above the container
        // fill.
        modifier.h(enabled, isError, interactionSource, colors)
    }

    val sizeModifier = a0_2.a(
        indicatorModifier,
        y7_2.e(),
        y7_2.d(),
    )

    // The same interactionSource goes to the indicator modifier, the text field and the decoration
    // box, so all three react to one shared interaction state. The cursor brush is built from
    // isError, so the cursor color follows the error state.
    n0.p_2.e(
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
        cursorBrush = a3_2(colors.i(isError).value),
        decorationBox = @Composable { innerTextField ->
            y7_2.b(
                value,
                innerTextField,
                enabled,
                singleLine,
                visualTransformation,
                interactionSource,
                isError,
                placeholder,
                label,
                leadingIcon,
                trailingIcon,
                colors = colors,
                contentPadding = contentPadding,
            )
        },
    )
}
