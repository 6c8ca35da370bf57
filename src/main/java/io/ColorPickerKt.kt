/*
 * Draws a non-focusable popup holding a row of round color buttons, one for each non-blank color
 * icon name in a UnitIconModel. Tapping a button reports the chosen icon name and the rotatable
 * flag. Buttons appear in the fixed order red, purple, blue, green, yellow, gray, and a local flag
 * puts the check mark only on the first one shown. ColorPickerButton draws each circle and its
 * optional check.
 */
package io

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.list.dpToPx
import theme.AppColorDefaults
import theme.AppColors
import theme.AppTheme
import com.jalberix.wialon.domain.entities.UnitIconModel

@Composable
fun ColorPicker(
    iconModel: UnitIconModel,
    onIconSelected: ((icon: String?, isRotatable: Boolean) -> Unit)? =  null
) {
    // The offset moves the popup 16 dp left and 52 dp up, converted to pixels by dpToPx; a tap
    // outside dismisses it, while back press does not.
    Popup(
        offset = IntOffset(-dpToPx(16f), -dpToPx(52f)),
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = true
        )
    ) {
        Surface(
            modifier = Modifier
                .wrapContentSize()
                .padding(horizontal = AppColors.popupHorizontalPadding, vertical = 0.dp),
            shape = RoundedCornerShape(8.dp),
            color = AppTheme.colors.background,
            elevation = AppColors.popupElevation
        ) {
            // Raised once a button has been drawn, so later buttons get no check. It is a plain
            // local that is recomputed on each recomposition, so the check follows which icons
            // exist, not the user's last tap. For example, with red blank and purple and blue set,
            // purple is checked and blue is not.
            var makesheSelected = false
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Red comes first, so whenever it is present it is drawn checked.
                iconModel.redIcon?.let {
                    if (it.isNotBlank()) {
                        makesheSelected = true
                        ColorPickerButton(AppColorDefaults.red, true) {
                            // A null isRotatable is reported as false, and a tap does nothing when
                            // onIconSelected is null.
                            onIconSelected?.invoke(it, iconModel.isRotatable ?: false)
                        }
                    }
                }
                iconModel.purpleIcon?.let {
                    if (it.isNotBlank()) {
                        // Purple is checked only if red was not drawn; the flag is raised after
                        // the button is drawn so this button still sees the earlier state.
                        ColorPickerButton(AppColorDefaults.purple, makesheSelected.not()) {
                            onIconSelected?.invoke(it, iconModel.isRotatable ?: false)
                        }
                        makesheSelected = true
                    }
                }
                iconModel.blueIcon?.let {
                    if (it.isNotBlank()) {
                        ColorPickerButton(AppColorDefaults.blue, makesheSelected.not()) {
                            onIconSelected?.invoke(it, iconModel.isRotatable ?: false)
                        }
                        makesheSelected = true
                    }
                }
                iconModel.greenIcon?.let {
                    if (it.isNotBlank()) {
                        ColorPickerButton(AppColorDefaults.green, makesheSelected.not()) {
                            onIconSelected?.invoke(it, iconModel.isRotatable ?: false)
                        }
                        makesheSelected = true
                    }
                }
                iconModel.yellowIcon?.let {
                    if (it.isNotBlank()) {
                        ColorPickerButton(AppColorDefaults.yellow, makesheSelected.not()) {
                            onIconSelected?.invoke(it, iconModel.isRotatable ?: false)
                        }
                        makesheSelected = true
                    }
                }
                // Gray is last, so it leaves the flag unchanged; it is checked only when every
                // other color is missing or blank.
                iconModel.grayIcon?.let {
                    if (it.isNotBlank()) {
                        ColorPickerButton(AppColorDefaults.gray, makesheSelected.not()) {
                            onIconSelected?.invoke(it, iconModel.isRotatable ?: false)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each button is a 48 dp circle with zero content padding so the 20 dp check fits, and the
 * AppColors padding shrinks the visible circle inside that box.
 */
@Composable
fun ColorPickerButton(color: Color, makesheSelected: Boolean = false, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .width(48.dp)
            .height(48.dp)
            .padding(AppColors.colorButtonPadding),
        colors = ButtonDefaults.buttonColors(backgroundColor = color),
        shape = CircleShape,
        contentPadding = PaddingValues(0.dp),
    ) {
        // The check is tinted with the theme background color so it stands out on the colored
        // fill.
        if (makesheSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Checked",
                modifier = Modifier.size(20.dp),
                tint = AppTheme.colors.background
            )
        }
    }
}
