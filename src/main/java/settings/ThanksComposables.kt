/*
 * Caches the thanks screen's composable content as lambdas created once in an object. One lambda
 * draws the close-button label that ThanksScreen passes to its OutlinedButton. The other renders
 * ThanksScreen with a new nav controller and a handler that ignores every event.
 */
package settings

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon_local_1504.R
import java.util.Locale
import theme.AppColors

object ThanksComposables {
    // Cache all composable lambdas

    val outlinedButtonLambda: @Composable RowScope.() -> Unit = { outlinedButtonContent() }
    private val thanksScreenLambda: @Composable () -> Unit = { thanksScreenContent() }


    // Implementation composables
    @Composable
    private fun RowScope.outlinedButtonContent() {
        // Locale.ROOT makes the upper-casing independent of the device locale, so a language such
        // as Turkish cannot change how "i" is converted.
        Text(text = stringResource(R.string.faq_close).uppercase(Locale.ROOT), fontSize = AppColors.buttonTextSize, fontWeight = FontWeight.Medium)
    }

    @Composable
    private fun thanksScreenContent() {
        ThanksScreen(
            navController = rememberNavController(),
            handleUiEvent = {}
        )
    }
}
