/*
 * Renders a confirmation page: a centered column with an astronaut image, bold thanks text, a
 * follow-up line and an outlined button, stacked over a Mars image pinned to the bottom. The
 * button navigates to the "graph_faq" route. When the screen leaves composition, it sends
 * SettingsEvent.ShowThanks(false) through handleUiEvent. This happens whether the button or some
 * other navigation removed it, so the holder of that state can reset it.
 */
package settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalberix.wialon_local_1504.R
import app.ui.spacer.VerticalSpacer
import theme.AppTheme

@Composable
fun ThanksScreen(
    navController: NavController,
    handleUiEvent: (SettingsEvent) -> Unit
) {
    // The Unit key starts the effect once and never restarts it on recomposition, so the dispose
    // event fires only when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { handleUiEvent(SettingsEvent.ShowThanks(false)) }
    }

    // A Box lets the Mars image share space with the column. Because the image is declared after
    // the column, it is drawn over the column wherever the two overlap.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            VerticalSpacer(height = 62.dp)
            Image(
                painter = painterResource(R.drawable.ic_astronaut),
                contentDescription = ""
            )
            VerticalSpacer(height = 52.dp)
            Text(
                text = stringResource(R.string.faq_thanks),
                color = AppTheme.colors.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            VerticalSpacer(height = 8.dp)
            Text(
                text = stringResource(R.string.faq_as_soon_as_possible),
                color = AppTheme.colors.text,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )
            VerticalSpacer(height = 24.dp)
            // The button label comes from ThanksComposables' cached lambda, so the same content
            // instance is reused on each recomposition.
            OutlinedButton(
                onClick = { navController.navigate("graph_faq") },
                colors = ButtonDefaults.outlinedButtonColors(backgroundColor = AppTheme.colors.buttonBackground),
                content = ThanksComposables.outlinedButtonLambda
            )
        }
        // fillMaxWidth with ContentScale.Crop scales the image to the full width and crops any
        // overflow. BottomCenter alignment keeps it at the bottom edge whatever the column's
        // height.
        Image(
            painter = painterResource(R.drawable.ic_mars),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            contentScale = ContentScale.Crop
        )
    }
}
