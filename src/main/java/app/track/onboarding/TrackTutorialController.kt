/*
 * Shows a four-page track tutorial as a Compose screen inside a controller hosted by MainActivity.
 * onCreateView injects dependencies from the activity's component before it builds the view. The
 * pager passes page indices to the callbacks, which post analytics with a one-based step number.
 * Skip, start work and back each dispatch a ControllerEvent through the activity's controller
 * cache and then pop this controller from the router.
 */
package app.track.onboarding

import theme.AppTheme
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.onboarding.OnboardingContent
import app.onboarding.OnboardingScreen
import app.onboarding.VisibleContent
import app.navigation.ControllerEvent
import app.navigation.LoadingView
import app.usecase2.PostAnalyticsEvent
import app.di2.AppComponent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.base.BaseFragment
import javax.inject.Inject
import theme.WialonTheme

class TrackTutorialController : BaseFragment(), LoadingView {

    /**
     * Resolved on first access. If the host is not a MainActivity, it throws
     * IllegalStateException, and the next access tries again.
     */
    private val mainActivity by lazy {
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }
    /**
     * The component comes from the activity, so reading it also requires a MainActivity host.
     */
    val appComponent: AppComponent by lazy { mainActivity.appComponent }

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    /**
     * These events are sent through controllerCache.dispatch to mark how the tutorial was left: by
     * back press, by start work or by skipping.
     */
    data object OnBack : ControllerEvent
    data object OnStartWorkEvent : ControllerEvent
    data object OnSkipAllEvent   : ControllerEvent

    companion object

    // -----------------------------------------------------------------------
    // Tutorial pages
    // -----------------------------------------------------------------------
    private val tutorialPages = listOf(
        OnboardingContent(
            R.string.speed_based_track_coloring,
            R.string.speed_based_track_coloring_hint,
            VisibleContent.Animation(R.raw.track_tutorial_1),
        ),
        OnboardingContent(
            R.string.timeline_navigation,
            R.string.timeline_navigation_hint,
            VisibleContent.Animation(R.raw.track_tutorial_2),
        ),
        OnboardingContent(
            R.string.sensor_and_parameter_values,
            R.string.sensor_and_parameter_values_hint,
            VisibleContent.Animation(R.raw.track_tutorial_3),
        ),
        OnboardingContent(
            R.string.event_grouping,
            R.string.event_grouping_hint,
            VisibleContent.Animation(R.raw.track_tutorial_4),
        ),
    )

    // -----------------------------------------------------------------------
    // Compose UI
    // -----------------------------------------------------------------------
    @Composable
    private fun ComposeTutorialScreen() {
        // The box takes all height left over after a spacer sized to the navigation bar inset, so
        // the pager stays above that bar.
        Column {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(AppTheme.colors.background)
            ) {
                // The pager is always drawn with the light theme, while the surrounding box takes
                // its background from AppTheme.
                WialonTheme(darkTheme = false) {
                    ComposeTutorialPager()
                }
            }
            Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
        }
    }

    @Composable
    private fun ComposeTutorialPager() {
        OnboardingScreen(
            onboardingContent = tutorialPages,
            onSkipAll          = { onSkipClicked(it) },
            onNextPage         = { onNextClicked(it) },
            onStartWork        = { onStartWorkClicked(it) },
        )
    }

    // -----------------------------------------------------------------------
    // Callbacks
    // -----------------------------------------------------------------------
    private fun onSkipClicked(currentPage: Int) {
        // The event is dispatched before the pop. The step is one-based, so currentPage 0 is
        // reported as "1".
        mainActivity.controllerCache.dispatch(OnSkipAllEvent)
        analyticsPostEvent.postEvent(
            AnalyticsEvent("track_onboarding_skip", "onboarding_step", "${currentPage + 1}")
        )
        router.popController(this)
    }

    /**
     * Only posts analytics; it neither dispatches an event nor pops the controller.
     */
    private fun onNextClicked(currentPage: Int) {
        analyticsPostEvent.postEvent(
            AnalyticsEvent("track_onboarding_next", "onboarding_step", "${currentPage + 1}")
        )
    }

    private fun onStartWorkClicked(currentPage: Int) {
        // Unlike the other callbacks, this one does not use currentPage.
        mainActivity.controllerCache.dispatch(OnStartWorkEvent)
        // The injected dependency is only accessed here; no analytics event is posted.
        analyticsPostEvent
        router.popController(this)
    }

    /**
     * Returning true marks the back press as handled once OnBack is dispatched and the controller
     * is popped.
     */
    override fun handleBack(): Boolean {
        mainActivity.controllerCache.dispatch(OnBack)
        router.popController(this)
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?,
    ): View {
        // Injection must happen before the content is set, so that analyticsPostEvent is ready
        // when any callback fires. It also resolves mainActivity, which throws without a
        // MainActivity host.
        appComponent.inject(this)
        return ComposeView(mainActivity).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is merely detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { ComposeTutorialScreen() }
        }
    }
}
