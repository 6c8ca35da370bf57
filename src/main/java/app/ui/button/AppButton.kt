/*
 * Draws a full-width themed Material button that derives clicks and long presses from its own
 * interaction stream instead of Button's onClick. A coroutine watches press and release events. A
 * press held past the platform long-press timeout fires onLongClick. A shorter press fires onClick
 * on release, and releases within 500 ms of the last accepted click are dropped.
 */
package app.ui.button

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.font.FontWeight
import theme.AppTheme
import app.ui.theme.buttonCornerRadius
import app.ui.theme.buttonPadding
import app.ui.theme.buttonTextSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

@Composable
fun AppButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: () -> Unit = {},
    onClick: () -> Unit
) {
    // remember keeps one source across recompositions, so the effect keyed on it is not restarted.
    val internalInteractionSource = remember { MutableInteractionSource() }
    val viewConfig = LocalViewConfiguration.current
    // The effect below outlives recompositions, so it calls the latest lambdas through these.
    val currentOnClick = rememberUpdatedState(onClick)
    val currentOnLongClick = rememberUpdatedState(onLongClick)

    // The long-press flag and last click time live in this coroutine and reset only if the effect
    // restarts.
    LaunchedEffect(internalInteractionSource) {
        var isLongClick = false
        var lastClickTime: Long = 0

        // A new interaction cancels the pending long-press delay of the previous one
        internalInteractionSource.interactions.collectLatest { interaction ->
            when (interaction) {
                is PressInteraction.Press -> {
                    isLongClick = false
                    // If a Release arrives first, collectLatest cancels this delay, so isLongClick
                    // stays false and the release counts as a click.
                    delay(viewConfig.longPressTimeoutMillis)
                    // Setting the flag before the callback makes the release that ends this long
                    // press fire no click.
                    isLongClick = true
                    currentOnLongClick.value()
                }
                is PressInteraction.Release -> {
                    if (!isLongClick) {
                        val now = System.currentTimeMillis()
                        // With lastClickTime starting at 0, the first release fires. Then releases
                        // at 1000, 1300 and 1600 ms fire, are skipped (300 ms gap) and fire (600
                        // ms gap), because only accepted clicks update the time.
                        if (now - lastClickTime > 500) { // 500 - ms, it's "debounce"
                            lastClickTime = now
                            currentOnClick.value()
                        }
                    }
                }
            }
        }
    }

    // Clicks are dispatched from the interaction source above
    Button(
        onClick = {},
        interactionSource = internalInteractionSource,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        contentPadding = PaddingValues(buttonPadding),
        shape = RoundedCornerShape(buttonCornerRadius),
        colors = ButtonDefaults.buttonColors(
            contentColor = AppTheme.colors.buttonContent,
            backgroundColor = AppTheme.colors.buttonBackground,
            disabledBackgroundColor = AppTheme.colors.buttonDisabledBackground,
            disabledContentColor = AppTheme.colors.buttonDisabledContent,
        ),
    ) {
        // String.uppercase() ignores the device locale and uses invariant case rules.
        Text(text = text.uppercase(), fontSize = buttonTextSize, fontWeight = FontWeight.SemiBold)
    }
}
