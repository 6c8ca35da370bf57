/*
 * Holds reusable Compose content for onboarding buttons, each rendering an uppercased string
 * resource at the shared button text size with medium weight. It also holds a private single-step
 * onboarding screen for speed-based track coloring.
 */
package app.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import androidx.compose.ui.text.font.FontWeight
import theme.AppColors
import theme.getNonScaledSp

internal object OnboardingComposables {
    /**
     * The RowScope receiver lets these lambdas be passed as the content slot of a material3
     * Button.
     */
    val startWorkButton: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.start_work).uppercase(),
            fontSize = AppColors.buttonTextSize.getNonScaledSp(),
            fontWeight = FontWeight.Medium
        )
    }

    val skipAllButton: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.skip_all).uppercase(),
            fontSize = AppColors.buttonTextSize.getNonScaledSp(),
            fontWeight = FontWeight.Medium
        )
    }

    val nextButton: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.next).uppercase(),
            fontSize = AppColors.buttonTextSize.getNonScaledSp(),
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Renders exactly the same text and style as startWorkButton above.
     */
    val startWorkButtonAlt: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.start_work).uppercase(),
            fontSize = AppColors.buttonTextSize.getNonScaledSp(),
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Wraps one OnboardingContent step that uses an animation resource and passes three no-op
     * callbacks to OnboardingScreen.
     */
    private val speedColoringContent: @Composable () -> Unit = {
        val steps = listOf(OnboardingContent(R.string.speed_based_track_coloring,
            R.string.speed_based_track_coloring_hint,
            VisibleContent.Animation(R.raw.track_tutorial_1)))
        OnboardingScreen(steps, {}, {}, {})
    }
}
