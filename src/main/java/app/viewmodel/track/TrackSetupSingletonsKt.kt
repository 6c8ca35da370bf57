/*
 * Holds composable lambdas for the track setup screen as fixed values, so each is built once and
 * the same instance is passed on every recomposition. The top bar wraps a private title lambda
 * with theme colours and default insets and elevation. The stop button content shows localised
 * text in upper case. A private preview lambda builds a sample state with no-op callbacks and
 * hands it to TrackSetupScreen.
 */
package app.viewmodel.track

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.search.AppBarTitle
import app.track2.IntervalSelectionProperties
import app.track2.TrackPlayerParameters
import app.track2.UnitUiModel
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon_local_1504.R
import java.util.Locale
import java.util.SimpleTimeZone
import theme.AppColors
import theme.AppTheme

object TrackSetupSingletonsKt {

    /**
     * Kept private and passed to TopAppBar as its title slot; the string is resolved inside
     * composition because stringResource is composable.
     */
    private val titleLambda: @Composable () -> Unit = {
        AppBarTitle.appBarTitle(
            title = stringResource(R.string.tracks)
        )
    }

    /**
     * Colours are read from AppTheme at composition time, so the bar follows the current theme.
     */
    val topBarLambda: @Composable () -> Unit = {
        TopAppBar(
            title = titleLambda,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            backgroundColor = AppTheme.colors.surface,
            contentColor = AppTheme.colors.onSurface,
            elevation = AppBarDefaults.TopAppBarElevation
        )
    }

    /**
     * The RowScope receiver lets this be passed directly as a button's content slot. Locale.ROOT
     * keeps the upper-casing independent of the device locale, so language-specific case rules do
     * not alter the localised word.
     */
    val stopButtonContentLambda: @Composable RowScope.() -> Unit = {
        val stop = stringResource(R.string.stop)
        val toUpperCase = stop.uppercase(Locale.ROOT)
        val red = AppColors.buttonTextSize
        val bold = FontWeight.Bold
        Text(
            text = toUpperCase,
            color = AppTheme.colors.textColor,
            fontSize = red,
            fontWeight = bold
        )
    }

    // Screen content with sample data for previews.
    private val previewLambda: @Composable () -> Unit = {
        val navController: NavHostController = rememberNavController()
        val state = TrackSetupUiState(
            unit = UnitUiModel(0L, "IPS Emulator", null, null),
            serverTime = ServerTime(
                1712834620L,
                SimpleTimeZone(2, "UTC")
            ),
            fromInMs = 1712834620000L,
            toInMs = 1712834620000L
        )
        val onEvent: Function1<TrackSetupEvent, Unit> = { }
        val onUnitChange: Function1<IntervalSelectionProperties, Unit> = { }
        val onBuild: Function2<TrackPlayerParameters, TrackCardConfigurationDomain, Unit> =
            { _: TrackPlayerParameters, _: TrackCardConfigurationDomain -> Unit }
        TrackSetupScreen(navController, state, null, onEvent, onUnitChange, onBuild)
    }
}
