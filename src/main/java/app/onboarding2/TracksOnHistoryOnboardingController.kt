/*
 * Shows a one-page tracks-on-history onboarding in Compose and turns its skip, next and start
 * actions into analytics events, controller events and closing this controller. onCreateView
 * injects dependencies first, then passes the page list and three callbacks to OnboardingScreen.
 * Each callback reads the injected fields, so injection has to happen before the content can fire
 * them. Skip and start each dispatch an event on the activity's controllerCache, run
 * hideOnboardingForTracks and pop this controller, in that order, while next only logs. Back
 * dispatches OnBack and pops as well.
 */
package app.onboarding2

import app.usecase2.PostAnalyticsEvent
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.base.BaseFragment
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.di2.AppComponent
import javax.inject.Inject
import app.navigation.ControllerEvent
import app.navigation.LoadingView
import app.onboarding.OnboardingContent
import app.onboarding.VisibleContent
import app.onboarding.OnboardingScreen
import app.session3.ClearSessionTask
import theme.AppTheme

class TracksOnHistoryOnboardingController : BaseFragment(), LoadingView {
    @Inject
    lateinit var hideOnboardingForTracks: ClearSessionTask

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    /**
     * Resolved on first use, not at construction. The first read throws IllegalStateException if
     * the host activity is missing or is not a MainActivity, so it may only be touched after the
     * controller is attached.
     */
    private val mainActivity: MainActivity by lazy {
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * Also lazy and built on mainActivity, so reading it has the same attachment requirement.
     */
    val component: AppComponent by lazy {
        mainActivity.appComponent
    }

    /**
     * Holds exactly one page, and OnboardingScreen reports an index into this list with each
     * callback.
     */
    private val pages: List<OnboardingContent> = listOf(
        OnboardingContent(
            R.string.tracks_on_history_onboarding_title_1,
            R.string.tracks_on_history_onboarding_description_1,
            VisibleContent.Image(R.drawable.tracks_onboarding_image_1),
        ),
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        bundle: Bundle?,
    ): View {
        // Must run before setContent so the lateinit fields are set when a callback first fires.
        // Without it, reading them throws UninitializedPropertyAccessException.
        component.inject(this)
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, rather than
            // when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Column {
                    // weight(1f) gives the box all the height left over after the bottom spacer.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .background(MaterialTheme.colorScheme.background),
                    ) {
                        AppTheme {
                            OnboardingScreen(
                                pages,
                                { page: Int -> onSkip(page) },
                                { page: Int -> onNext(page) },
                                { page: Int -> onStart(page) },
                            )
                        }
                    }
                    // Keeps the content clear of the navigation bar
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                }
            }
        }
    }

    /**
     * Dispatched only from handleBack. TracksOnboardingController declares its own OnBack but
     * dispatches this class's other two event objects.
     */
    data object OnBack : ControllerEvent

    data object OnSkipAllEvent : ControllerEvent

    data object OnStartWorkEvent : ControllerEvent

    /**
     * Dispatches while this controller is still on the router, then pops it, and always returns
     * true.
     */
    override fun handleBack(): Boolean {
        mainActivity.controllerCache.dispatch(OnBack)
        router.popController(this)
        return true
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun setLoadingVisible(visible: Boolean) {
        super.setLoadingVisible(visible)
    }

    override fun showEmptyState() {
        super.showEmptyState()
    }

    /**
     * The step is logged as page + 1 here, but onNext and onStart log page unchanged. For page 0,
     * skip sends "1" while next sends "0". The empty callback ignores the analytics result.
     */
    private fun onSkip(page: Int) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "track_onboarding_skip",
                "onboarding_step",
                (page + 1).toString(),
            ),
        ).execute { }

        // Event first, then hideOnboardingForTracks, then the pop. The task's result is not
        // awaited before the controller closes.
        mainActivity.controllerCache.dispatch(OnSkipAllEvent)
        hideOnboardingForTracks.execute { }
        router.popController(this)
    }

    private fun onNext(page: Int) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "track_onboarding_next",
                "onboarding_step",
                page.toString(),
            ),
        ).execute { }
    }

    /**
     * Logs under the same "track_onboarding_next" name as onNext, then ends the onboarding the
     * same way as onSkip but with OnStartWorkEvent.
     */
    private fun onStart(page: Int) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent("track_onboarding_next", "onboarding_step", page.toString()),
        ).execute { }
        mainActivity.controllerCache.dispatch(OnStartWorkEvent)
        hideOnboardingForTracks.execute { }
        router.popController(this)
    }
}
