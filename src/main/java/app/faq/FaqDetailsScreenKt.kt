/*
 * Shows one FAQ entry from uiState.faqToSend as a bold question, its answer and a divider, then a
 * row asking whether it was useful, with No and Yes buttons. The buttons hold no state: each sends
 * FaqUiEvent.Like to handleUiEvent, and the highlight follows whatever uiState.like comes back in.
 * Two analytics events bracket the screen's life. The question id is logged on first composition,
 * and the rating is reported through FaqFeedbackEffect when the screen leaves the composition.
 * FaqButton is the fixed-width outlined button used for both answers.
 */
package app.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_local_1504.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.navigation.NavController
import app.search.AppBar
import app.ui.divider.AppDivider
import app.ui.spacer.HorizontalSpacer
import app.ui.spacer.VerticalSpacer
import theme.AppColors
import theme.AppTheme

/**
 * Keeps no state of its own beyond the scaffold state. Question, answer and rating are all read
 * from uiState on each recomposition, and user input leaves only through handleUiEvent.
 */
@Composable
fun FaqDetailsScreen(
    navController: NavController,
    uiState: FaqUiState,
    handleUiEvent: (FaqUiEvent) -> Unit
){
    val scaffoldState = rememberScaffoldState()

    // Keyed on Unit, so it runs once on first composition and reads uiState as it was then. If
    // faqToSend is null at that moment, no question is logged, and a later entry does not start a
    // log either.
    LaunchedEffect(key1 = Unit) {
        uiState.faqToSend?.let {
            FaqAnalytics.logQuestion(it.text_id)
        }
    }

    // Keyed on Unit, so the effect is never restarted. Its dispose runs once, when the screen
    // leaves composition, with the latest uiState.
    val latestUiState by rememberUpdatedState(uiState)
    // onDispose builds a FaqFeedbackEffect and disposes it at once. The rating is sent a single
    // time on exit, and only if both like and faqToSend are non-null, so leaving without choosing
    // No or Yes reports nothing.
    DisposableEffect(key1 = Unit) {
        onDispose { FaqFeedbackEffect(latestUiState).dispose() }
    }

    // Popping the back stack is the screen's own way out. Once the screen leaves composition, the
    // rating report above fires.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                title = stringResource(R.string.faq_title),
                navigationIcon = Icons.AutoMirrored.Filled.ArrowBack,
                onNavigationClick = { navController.popBackStack() }
            )
        },
        backgroundColor = AppTheme.colors.background
    ) { paddingValues ->
        Column(
            Modifier
                .padding(paddingValues)
        ) {
            LazyColumn(
                modifier = Modifier
                    .padding(AppColors.contentPadding),
                content = {
                    item {
                        // A null faqToSend renders empty question and answer texts rather than
                        // failing.
                        Text(
                            text = uiState.faqToSend?.q ?: "",
                            color = AppTheme.colors.textPrimary,
                            fontSize = AppColors.bodyTextSize,
                            fontWeight = FontWeight.Bold
                        )
                        VerticalSpacer(height = AppColors.itemSpacing)
                        Text(
                            text = uiState.faqToSend?.a ?: "",
                            color = AppTheme.colors.textPrimary,
                            fontSize = AppColors.bodyTextSize
                        )
                        VerticalSpacer(height = AppColors.itemSpacing)
                        AppDivider()
                        VerticalSpacer(height = AppColors.itemSpacing)
                        // Buttons
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .height(AppColors.buttonRowHeight),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            // The fixed 120.dp width makes both buttons start at the same position
                            // whatever the length of the label text.
                            Text(
                                modifier = Modifier.width(
                                    120.dp
                                ),
                                text = stringResource(R.string.faq_is_useful),
                                color = AppTheme.colors.textPrimary,
                                fontSize = AppColors.bodyTextSize,
                                textAlign = TextAlign.Start
                            )
                            HorizontalSpacer(width = AppColors.buttonSpacing)
                            val buttonNoText = stringResource(R.string.faq_no)
                            val painterNo = painterResource(id = R.drawable.ic_dislike)
                            // Only like == false highlights No, while true or null keeps the
                            // default background. For example, like = true gives No
                            // buttonBackground and Yes selected, and null leaves both unselected.
                            val colorNo = when(uiState.like){
                                null -> AppTheme.colors.buttonBackground
                                true -> AppTheme.colors.buttonBackground
                                false -> AppTheme.colors.selected
                            }
                            // Sends Like(false) even when No is already selected. The highlight
                            // changes only when a new uiState with a different like arrives.
                            FaqButton(
                                text = buttonNoText,
                                painter = painterNo,
                                color = colorNo,
                                onClick = { handleUiEvent(FaqUiEvent.Like(false)) }
                            )
                            HorizontalSpacer(width = AppColors.buttonSpacing)
                            val buttonYesText = stringResource(R.string.faq_yes)
                            val painterYes = painterResource(id = R.drawable.ic_like)
                            // Mirrors colorNo: Yes is selected only when like == true.
                            val colorYes = when(uiState.like){
                                null -> AppTheme.colors.buttonBackground
                                true -> AppTheme.colors.selected
                                false -> AppTheme.colors.buttonBackground
                            }
                            FaqButton(
                                text = buttonYesText,
                                painter = painterYes,
                                color = colorYes,
                                onClick = { handleUiEvent(FaqUiEvent.Like(true)) }
                            )
                        }
                    }
                },
            )
        }
    }
}

/**
 * Draws an outlined button whose background is the caller's color, with an icon and an uppercased
 * one-line label. onClick is forwarded unchanged.
 */
@Composable
fun FaqButton(
    text: String,
    painter: Painter,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The fixed 80.dp width with zero start and end content padding leaves the whole width for
    // icon and label. Only the vertical padding comes from AppColors.buttonPadding.
    OutlinedButton(
        onClick = { onClick() },
        modifier = modifier.width(80.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = color
        ),
        contentPadding = PaddingValues(
            start = 0.dp,
            top = AppColors.buttonPadding,
            end = 0.dp,
            bottom = AppColors.buttonPadding
        ),
    ) {
        Row(
            Modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(painter, "")
            HorizontalSpacer(width = AppColors.iconTextSpacing)
            // Kotlin's uppercase() is locale-invariant, and maxLines = 1 keeps the label on a
            // single line inside the narrow button.
            Text(
                text.uppercase(),
                fontSize = AppColors.buttonTextSize,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }

}
