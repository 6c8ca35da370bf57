/*
 * Shows a scrollable list of FAQ questions taken from FaqUiState, with a back-arrow app bar and a
 * tappable documentation link fixed to the bottom of the screen. On its first composition the
 * screen logs the language and sends InitUiState, so the caller can fill the state. Tapping a
 * question does one of two things: it opens an e-mail chooser through an activity-result launcher,
 * whose result is passed to onActivityResult, or it sends SensFeedBack with the tapped entry and
 * then navigates to the details route. FaqSelectionButton draws each row, and openUrl opens the
 * link.
 */
package app.faq

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.search.AppBar
import app.ui.divider.AppDivider
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.AppTypography
import theme.spacingMedium
import theme.textSizeMedium

@Composable
fun FaqScreen(
    navController: NavController,
    uiState: FaqUiState,
    handleUiEvent: (FaqUiEvent) -> Unit,
    onNavigateBack: () -> Unit,
    onActivityResult: (ActivityResult) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // The launcher has to be registered during composition, not inside a click handler. Its result
    // is passed unchanged to onActivityResult.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onActivityResult(it)
    }
    // The context is read here because the click lambdas below are not composable and cannot read
    // LocalContext themselves.
    val context = LocalContext.current

    // With the Unit key, this block runs once when the screen enters composition. It runs again
    // only if the screen leaves composition and comes back, not on every recomposition.
    LaunchedEffect(Unit) {
        FaqAnalytics.logLanguage()
        handleUiEvent(FaqUiEvent.InitUiState)
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.faq_title),
                navigationIcon = Icons.AutoMirrored.Filled.ArrowBack,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = { onNavigateBack() })
        },
        backgroundColor = AppTheme.colors.background
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            LazyColumn {
                // Each entry in uiState.faq gets one row. If the list is empty, only the
                // documentation link is shown.
                items(uiState.faq) { faq ->
                    FaqSelectionButton(
                        text = faq.q,
                        onClick = {
                            val id = faq.id
                            // The entry with id -1 sends feedback by e-mail instead of opening details
                            if (id == -1) {
                                FaqAnalytics.logQuestion("Other")
                                // ACTION_SENDTO uses the URI held in the state. Wrapping it in a
                                // chooser lets the user pick the mail app, and launching it
                                // through the launcher routes the result to onActivityResult.
                                val intent = Intent(Intent.ACTION_SENDTO)
                                intent.data = Uri.parse(uiState.emailUri)
                                val chooser =
                                    Intent.createChooser(intent, context.getString(R.string.faq_feedback))
                                launcher.launch(chooser)
                            } else {
                                // The selected entry is handed to the event handler before the
                                // route changes to "screen_faq_details".
                                handleUiEvent(FaqUiEvent.SensFeedBack(faq))
                                navController.navigate("screen_faq_details")
                            }
                        }
                    )
                }
            }
            // This link sits at the bottom centre of the Box and is drawn on top of the list.
            Text(
                text = stringResource(R.string.faq_open_doc),
                modifier = Modifier
                    .padding(spacingMedium)
                    .align(Alignment.BottomCenter)
                    .clickable {
                        // Any failure to open the URL is caught inside openUrl, so a tap with no
                        // matching app does nothing.
                        openUrl(
                            context,
                            uiState.documentationUrl
                        )
                    },
                color = AppTheme.colors.accent,
                fontSize = textSizeMedium
            )
        }
    }
}

@Composable
private fun FaqSelectionButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Column(modifier = modifier) {
        // The whole full-width row is the click target. SpaceBetween puts the question on the left
        // and the chevron on the right.
        Row(
            modifier = Modifier
                .background(AppTheme.colors.surface)
                .fillMaxWidth()
                .clickable { onClick() },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the chevron does not need, so long questions
            // wrap instead of pushing the chevron out.
            Text(
                text = text,
                modifier = Modifier
                    .padding(spacingMedium)
                    .weight(1f),
                color = AppTheme.colors.textPrimary,
                style = AppTypography.body
            )
            // A null contentDescription marks the chevron as decorative for accessibility
            // services.
            Image(
                painter = painterResource(R.drawable.ic_baseline_chevron_right_24dp),
                contentDescription = null,
                modifier = Modifier.padding(end = spacingMedium),
                colorFilter = ColorFilter.tint(AppTheme.colors.iconEnabled)
            )
        }
        AppDivider(modifier = Modifier.padding(start = spacingMedium))
    }
}

/**
 * Starts an ACTION_VIEW intent for the URL. Any exception, such as no app being able to handle the
 * URI, is caught and printed, so the call never throws.
 */
private fun openUrl(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
