/*
 * Shows a full-screen prompt that collects one line of text and hands it to the caller. The typed
 * text lives in remembered state inside the composable, so it starts empty each time the dialog
 * enters composition and is read only when the positive button fires. Tapping the background
 * dismisses, while the dialog body absorbs taps. Both buttons run their own callback first and
 * then onDismissRequest, so the caller should hide the dialog in onDismissRequest.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.jalberix.wialon_local_1504.R
import app.textfield.AppTextField
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer
import theme.AppColors
import theme.AppTheme
import java.util.Locale

@Composable
fun AppInputDialog(
    title: String,
    positiveButtonLabel: String = stringResource(id = R.string.ok),
    negativeButtonLabel: String = stringResource(id = R.string.cancel),
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (String) -> Unit,
    onNegativeButtonClick: () -> Unit = {},
) {
    // Remembered across recompositions only, not saved across configuration changes; it is the
    // single source of truth fed back into the text field.
    val text = remember { mutableStateOf("") }

    // Covers the whole screen; a click that reaches it only dismisses, without calling either
    // button callback.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = AppTheme.colors.background)
            .clickable(onClick = { onDismissRequest() }),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(AppColors.dialogWidth)
                .background(color = AppTheme.colors.surface)
                // Swallows taps so clicks inside the dialog do not reach the dismissing background
                .pointerInput(Unit) {
                    detectTapGestures { /*ignore*/ }
                }
        ) {

            Text(
                text = title,
                modifier = Modifier.padding(start = AppColors.dialogTitlePadding, top = AppColors.dialogTitlePadding),
                color = AppTheme.colors.textColor,
                fontSize = AppColors.titleFontSize,
                fontWeight = FontWeight.Bold
            )

            // Controlled field: each keystroke is written into text, which recomposes the field
            // with the new value; without that write the field would stay empty.
            AppTextField(
                value = text.value,
                modifier = Modifier.padding(start = AppColors.dialogTextFieldPadding, end = AppColors.dialogTextFieldPadding),
                onValueChange = { text.value = it }
            )

            AppDivider()

            Row(
                horizontalArrangement = Arrangement.End,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppColors.dialogButtonsPadding)
            ) {

                // The caller's negative callback runs before onDismissRequest, and the typed text
                // is dropped.
                TextButton(
                    onClick = {
                        onNegativeButtonClick()
                        onDismissRequest()
                    },
                ) {
                    // Locale.ROOT keeps the uppercasing independent of the device locale, so a
                    // Turkish locale, for example, does not turn i into a dotted capital İ.
                    Text(negativeButtonLabel.uppercase(Locale.ROOT))
                }

                AppSpacer(width = AppColors.spacer)

                // Hands over the current text, which may be empty since nothing is checked here,
                // and only then dismisses.
                TextButton(
                    onClick = {
                        onPositiveButtonClick(text.value)
                        onDismissRequest()
                    },
                ) {
                    Text(positiveButtonLabel.uppercase(Locale.ROOT))
                }
            }
        }
    }
}
