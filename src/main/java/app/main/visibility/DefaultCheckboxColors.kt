/*
 * Implements Compose CheckboxColors by mapping the enabled flag and toggle state onto eleven
 * colours supplied through AppCheckboxColors. Enabled colours animate with a tween chosen by
 * target state: 100 ms toward Off and 50 ms toward On or Indeterminate. Disabled border and box
 * colours switch at once through rememberUpdatedState. The checkmark colour ignores the enabled
 * flag and always animates.
 */
package app.main.visibility

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp

/**
 * Private, so callers only obtain it as a CheckboxColors through AppCheckboxColors.
 */
private class DefaultCheckboxColors(
    private val checkmarkOnColor: Color,
    private val checkmarkOffColor: Color,
    private val boxCheckedColor: Color,
    private val boxUncheckedColor: Color,
    private val boxDisabledCheckedColor: Color,
    private val boxDisabledUncheckedColor: Color,
    private val boxDisabledIndeterminateColor: Color,
    private val borderCheckedColor: Color,
    private val borderUncheckedColor: Color,
    private val borderDisabledColor: Color,
    private val borderDisabledIndeterminateColor: Color
) : CheckboxColors {

    /**
     * Tween lengths in milliseconds. The target state picks one: Off uses uncheckedDuration, and
     * On and Indeterminate use checkedDuration.
     */
    private val checkedDuration = 50
    private val uncheckedDuration = 100
    private val animationDuration = 100

    private val iconSize = 24.dp
    private val strokeWidth = 2.dp
    private val cornerSize = 20.dp
    private val borderWidth = 2.dp
    private val checkmarkStrokeWidth = 2.dp

    @Composable
    override fun checkmarkColor(state: ToggleableState): State<Color> {
        // Indeterminate counts as on. For example, switching to Off fades to checkmarkOffColor
        // over 100 ms, and switching to On fades to checkmarkOnColor over 50 ms.
        val target = if (state == ToggleableState.Off) checkmarkOffColor else checkmarkOnColor
        val duration = if (state == ToggleableState.Off) uncheckedDuration else checkedDuration

        // The returned State moves from its current colour to the new target whenever target
        // changes between recompositions.
        return animateColorAsState(
            targetValue = target,
            animationSpec = tween(duration),
            finishedListener = null,
        )
    }

    @Composable
    override fun borderColor(enabled: Boolean, state: ToggleableState): State<Color> {
        val color = if (enabled) {
            when (state) {
                // When enabled, Indeterminate borrows the checked border colour.
                ToggleableState.On, ToggleableState.Indeterminate -> borderCheckedColor
                ToggleableState.Off -> borderUncheckedColor
            }
        } else {
            when (state) {
                // When disabled, On and Off share one border colour and only Indeterminate gets
                // its own.
                ToggleableState.On, ToggleableState.Off -> borderDisabledColor
                ToggleableState.Indeterminate -> borderDisabledIndeterminateColor
            }
        }

        return if (enabled) {
            val duration = if (state == ToggleableState.Off) uncheckedDuration else checkedDuration
            animateColorAsState(
                targetValue = color,
                animationSpec = tween(duration),
                finishedListener = null,
            )
        } else {
            // Returns a State holding the latest colour without animation, so disabled borders
            // change instantly.
            rememberUpdatedState(color)
        }
    }

    @Composable
    override fun boxColor(enabled: Boolean, state: ToggleableState): State<Color> {
        val color = if (enabled) {
            when (state) {
                ToggleableState.On, ToggleableState.Indeterminate -> boxCheckedColor
                ToggleableState.Off -> boxUncheckedColor
            }
        } else {
            // Unlike the border, the disabled box has a separate colour for each of the three
            // states.
            when (state) {
                ToggleableState.On -> boxDisabledCheckedColor
                ToggleableState.Indeterminate -> boxDisabledIndeterminateColor
                ToggleableState.Off -> boxDisabledUncheckedColor
            }
        }

        // Uses the same rule as borderColor: animate only when enabled, with the tween length
        // picked by whether the target is Off.
        return if (enabled) {
            val duration = if (state == ToggleableState.Off) uncheckedDuration else checkedDuration
            animateColorAsState(
                targetValue = color,
                animationSpec = tween(duration),
                finishedListener = null,
            )
        } else {
            rememberUpdatedState(color)
        }
    }
}

/**
 * Checkbox colours for the visibility screens, in the order of the class's fields: checkmark,
 * box, disabled box and border colours.
 */
fun AppCheckboxColors(
    checkmarkOnColor: Color,
    checkmarkOffColor: Color,
    boxCheckedColor: Color,
    boxUncheckedColor: Color,
    boxDisabledCheckedColor: Color,
    boxDisabledUncheckedColor: Color,
    boxDisabledIndeterminateColor: Color,
    borderCheckedColor: Color,
    borderUncheckedColor: Color,
    borderDisabledColor: Color,
    borderDisabledIndeterminateColor: Color
): CheckboxColors = DefaultCheckboxColors(
    checkmarkOnColor, checkmarkOffColor, boxCheckedColor, boxUncheckedColor, boxDisabledCheckedColor,
    boxDisabledUncheckedColor, boxDisabledIndeterminateColor, borderCheckedColor, borderUncheckedColor,
    borderDisabledColor, borderDisabledIndeterminateColor
)
