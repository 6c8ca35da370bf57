/*
 * Renders a titled, single-choice list of text options where tapping a row selects it and reports
 * that row's index to the caller. The selection lives in local remembered state holding the chosen
 * option's text, seeded from selectedIndex. Each row compares its own text with that state to
 * decide whether its radio button shows as checked. The whole row is the click target, and the
 * inner column groups the rows as one selection set.
 */
package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.spacer.AppSpacer
import theme.AppTypography
import theme.AppColors
import theme.AppTheme

/**
 * selectedIndex must be a valid index into options, because the initial lookup
 * options[selectedIndex] throws for an empty list or an out-of-range index.
 */
@Composable
fun AppRadioButtonGroup(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    onOptionSelected: (Int) -> Unit
) {
    // Initialized once; later changes of selectedIndex do not reset it
    val (selectedOption, setSelectedOption) = remember { mutableStateOf(options[selectedIndex]) }

    Column(
        modifier = modifier.background(
            color = AppTheme.colors.surface
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(
                top = AppColors.verticalPadding,
                start = AppColors.horizontalPadding,
                end = AppColors.horizontalPadding
            ),
            style = AppTypography.body,
            color = AppTheme.colors.textPrimary
        )

        // selectableGroup marks these rows as one set of mutually exclusive choices for
        // accessibility services.
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Matching is by text, not index, so duplicate strings share a checked state. For
            // example, with options [A, B, A], tapping index 2 stores A, so rows 0 and 2 both show
            // as checked, while onOptionSelected receives 2.
            options.forEachIndexed { index, option ->
                val isSelected = option == selectedOption
                // The selectable modifier on the row makes its full width and 40 dp height
                // tappable. It updates the local state first, so the new check mark shows even if
                // the caller ignores the callback, and then passes this row's index to the caller.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .selectable(
                            selected = isSelected,
                            onClick = {
                                setSelectedOption(option)
                                onOptionSelected(index)
                            }
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    AppSpacer(
                        width = AppColors.radioStartSpacing
                    )

                    // onClick is null because the enclosing row handles the tap, so the radio
                    // button only displays the state.
                    RadioButton(
                        selected = isSelected,
                        onClick = null
                    )

                    AppSpacer(
                        width = AppColors.radioTextSpacing
                    )

                    Text(
                        text = option,
                        style = AppTypography.body,
                        color = AppTheme.colors.textPrimary
                    )
                }
            }
        }
    }
}
