/*
 * Shows a modal alert as a full-screen scrim with a fixed-width panel centred in it, and tapping
 * the scrim dismisses the alert. The panel stacks an optional title, a message, a divider and a
 * right-aligned row of buttons. Each button runs its own callback and then onDismissRequest, so
 * callers never need to hide the dialog from inside their button handlers. Taps on the panel
 * itself are consumed by TapConsumer, so they never fall through to the scrim's click handler.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.spacer.HorizontalSpacer
import app.ui.spacer.AppSpacer
import app.ui.divider.AppDivider
import theme.AppTheme
import theme.AppTypography
import theme.dialogButtonSpacing
import theme.dialogButtonsPadding
import theme.dialogPadding
import theme.dialogSpacing
import theme.dialogTitleFontSize
import theme.dialogWidth

/**
 * A dialog with full screen overlay for displaying alerts.
 */
@Composable
public fun AppDialog(
    title: String?,
    message: String = "",
    annotatedMessage: AnnotatedString? = null,
    positiveButtonText: String,
    negativeButtonText: String? = null,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: () -> Unit,
    onNegativeButtonClick: (() -> Unit)? = null,
    onMessageClick: (() -> Unit)? = null
) {
    fun onDismiss() {
        onDismissRequest()
    }

    // The caller's action runs before the dismiss request, so it still sees the dialog's state as
    // it was when the button was tapped.
    fun onPositiveClick() {
        onPositiveButtonClick()
        onDismissRequest()
    }

    fun onNegativeClick() {
        // This button is only composed when the callback is non-null, but the optional call still
        // tolerates a null callback.
        onNegativeButtonClick?.invoke()
        onDismissRequest()
    }

    // The clickable covers the whole screen, so any tap outside the panel counts as a dismiss
    // request.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.scrim)
            .clickable(onClick = ::onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // Keying pointerInput on Unit keeps the tap-consuming handler from restarting on
        // recomposition.
        Column(
            modifier = Modifier
                .width(dialogWidth)
                .background(AppTheme.colors.background)
                .pointerInput(Unit, TapConsumer.Instance)
        ) {
            // A null title drops both the title and its spacer, while an empty string still keeps
            // the space.
            if (title != null) {
                Text(
                    title,
                    modifier = Modifier.padding(start = dialogPadding, top = dialogPadding),
                    color = AppTheme.colors.textPrimary,
                    fontSize = dialogTitleFontSize,
                    fontWeight = FontWeight.Bold
                )
                AppSpacer(height = dialogSpacing)
            }
            // The top padding is dropped when a title already provides it
            val messageModifier = Modifier.padding(
                start = dialogPadding,
                top = if (title != null) 0.dp else dialogPadding,
                end = dialogPadding
            )
            // When both an annotated message and a plain message are given, the annotated one wins
            // and the plain message is ignored. A tap anywhere on the annotated text calls
            // onMessageClick, whatever character offset was hit.
            if (annotatedMessage != null) {
                ClickableText(
                    annotatedMessage,
                    modifier = messageModifier,
                    style = TextStyle(
                        color = AppTheme.colors.textPrimary,
                        fontSize = AppTypography.body.fontSize
                    ),
                    onClick = { onMessageClick?.invoke() }
                )
            } else {
                Text(
                    message,
                    modifier = messageModifier,
                    color = AppTheme.colors.textPrimary,
                    style = AppTypography.body
                )
            }
            AppSpacer(height = dialogSpacing)
            AppDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dialogButtonsPadding),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The negative button and its spacer appear only when both the text and the
                // callback are supplied.
                if (negativeButtonText != null && onNegativeButtonClick != null) {
                    TextButton(onClick = ::onNegativeClick) {
                        // Kotlin's uppercase() ignores the device locale, so "cancel" always
                        // becomes "CANCEL".
                        Text(negativeButtonText.uppercase())
                    }
                    HorizontalSpacer(width = dialogButtonSpacing)
                }
                // The positive button is always shown, and with End arrangement it sits at the far
                // right.
                TextButton(onClick = ::onPositiveClick) {
                    Text(positiveButtonText.uppercase())
                }
            }
        }
    }
}
