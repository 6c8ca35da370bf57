/*
 * Shows a modal single-choice dialog: a full-screen scrim that dismisses on tap, with a
 * fixed-width surface holding a title, a scrollable radio list and two buttons. The current choice
 * is kept as the remembered option string, not as an index. Each radio click updates that state
 * and immediately reports the row index through onOptionSelected. The positive button turns the
 * held string back into an index, reports it and then dismisses. The negative button and any tap
 * outside the surface only dismiss.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.divider.AppDivider
import app.ui.spacer.HorizontalSpacer
import app.ui.spacer.VerticalSpacer
import theme.AppTheme
import theme.AppTypography
import theme.ButtonsPadding
import theme.ContentPadding
import theme.DialogWidth
import theme.SpacerSize
import theme.TitleTextSize
import java.util.Locale

@Composable
fun AppSelectionDialog(
    title: String,
    options: List<String>,
    initialIndex: Int,
    positiveButtonText: String,
    negativeButtonText: String,
    onOptionSelected: (Int) -> Unit,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (Int) -> Unit,
) {
    // initialIndex must be a valid index into options, or this throws on first composition,
    // including when options is empty. remember has no keys, so later changes to options or
    // initialIndex do not reset the choice.
    val (selected, onSelectedChange) = remember { mutableStateOf(options[initialIndex]) }
    // The scrim is clickable, so a tap anywhere outside the dialog surface calls onDismissRequest.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.scrim)
            .clickable { dismissRequest(onDismissRequest) },
        contentAlignment = Alignment.Center,
    ) {
        // NoOpPointerInputHandler consumes taps on the surface so they do not fall through to the
        // scrim's dismiss click. The Unit key keeps one handler for the dialog's lifetime.
        Column(
            modifier = Modifier
                .width(DialogWidth)
                .background(AppTheme.colors.surface)
                .pointerInput(Unit, NoOpPointerInputHandler),
            content = {
                Text(
                    text = title,
                    modifier = Modifier.padding(start = ContentPadding, top = ContentPadding),
                    color = AppTheme.colors.textPrimary,
                    fontSize = TitleTextSize,
                    fontWeight = FontWeight.Bold,
                )
                VerticalSpacer(height = SpacerSize)

                Column(
                    modifier = Modifier
                        .heightIn(100.dp, 400.dp)
                        .selectableGroup()
                        .verticalScroll(rememberScrollState())
                ) {
                    // Selection compares strings, so duplicate labels light up together. For
                    // example, with ["A", "B", "A"], clicking the third row also marks the first.
                    options.forEachIndexed { index, option ->
                        Row(
                            modifier = Modifier.padding(start = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Only the radio button takes clicks; the label Text beside it is not
                            // clickable.
                            RadioButton(
                                selected = option == selected,
                                onClick = {
                                    selectOption(
                                        onSelected = onSelectedChange,
                                        option = option,
                                        onOptionSelected = onOptionSelected,
                                        index = index
                                    )
                                },
                            )
                            Text(
                                text = option,
                                color = AppTheme.colors.textPrimary,
                                style = AppTypography.body,
                            )
                        }
                    }
                }
                VerticalSpacer(height = SpacerSize)
                AppDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(ButtonsPadding),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    content = {
                        TextButton(onClick = onDismissRequest,
                            content = { negativeButtonLabel(negativeButtonText) })

                        HorizontalSpacer(width = SpacerSize)

                        TextButton(onClick = {
                            selectAndDismiss(
                                onPositiveButtonClick,
                                options,
                                selected,
                                onDismissRequest
                            )
                        }, content = { positiveButtonLabel(positiveButtonText) })
                    }
                )
            })
    }
}

/**
 * Sets local state and reports the index, so the caller can react before the dialog is confirmed.
 */
private fun selectOption(
    onSelected: (String) -> Unit,
    option: String,
    onOptionSelected: (Int) -> Unit,
    index: Int,
) {
    // Updating the state first recomposes the radios with the new choice.
    onSelected(option)
    onOptionSelected(index)
}

private fun selectAndDismiss(
    onPositiveButtonClick: (Int) -> Unit,
    options: List<String>,
    selected: String,
    onDismissRequest: () -> Unit,
) {
    // indexOf returns the first match. With ["A", "B", "A"] and the third row chosen, this reports
    // 0. It returns -1 if the held string is no longer in options.
    onPositiveButtonClick(options.indexOf(selected))
    // Dismissal comes after the index is reported, so the caller has the choice before closing.
    onDismissRequest()
}

@Composable
private fun positiveButtonLabel(text: String) {
    // Locale.ROOT keeps the upper-casing independent of the device language, so letters like "i"
    // map the same everywhere.
    Text(text = text.uppercase(Locale.ROOT))
}

@Composable
private fun negativeButtonLabel(text: String) {
    // Same casing rule as the positive label, so both buttons match.
    Text(text = text.uppercase(Locale.ROOT))
}

private fun dismissRequest(onDismissRequest: () -> Unit) {
    // Forwards the scrim click unchanged.
    onDismissRequest()
}
