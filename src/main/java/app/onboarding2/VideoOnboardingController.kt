/*
 * Shows a three-page image onboarding built with Compose and reports the user's progress through
 * analytics. onCreateView injects the dependencies and then hosts OnboardingScreen inside a
 * ComposeView. Each callback from that screen posts an analytics event. The skip-all and
 * start-work paths also dispatch an event to the activity's controllerCache, run
 * hideOnboardingForVideo and pop this controller from the router. Back dispatches OnBack and pops
 * without running that task. Every member that reaches mainActivity needs the screen attached to a
 * MainActivity first.
 */
package app.onboarding2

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
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.base.BaseFragment
import app.di2.AppComponent
import app.navigation.ControllerEvent
import app.navigation.LoadingView
import app.onboarding.OnboardingContent
import app.onboarding.OnboardingScreen
import app.onboarding.VisibleContent
import app.session3.CloseSessionTask
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import javax.inject.Inject
import theme.WialonTheme

class VideoOnboardingController : BaseFragment(), LoadingView {

    /**
     * Both lateinit fields are set by appComponent.inject in onCreateView, and reading either one
     * before then throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var hideOnboardingForVideo: CloseSessionTask
    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    /**
     * Resolved on first access and cached afterwards; throws if there is no host activity at that
     * moment or if it is not a MainActivity.
     */
    private val mainActivity by lazy {
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }
    val appComponent: AppComponent by lazy { mainActivity.appComponent }

    /**
     * The list order sets the page index that OnboardingScreen passes to the callbacks below.
     */
    private val onboardingPages = listOf(
        OnboardingContent(
            title = R.string.video_onboarding_title_1,
            description = R.string.video_onboarding_description_1,
            visibleContent = VisibleContent.Image(
                resId = R.drawable.video_onboarding_image_1
            )
        ),
        OnboardingContent(
            title = R.string.video_onboarding_title_2,
            description = R.string.video_onboarding_description_2,
            visibleContent = VisibleContent.Image(
                resId = R.drawable.video_onboarding_image_2
            )
        ),
        OnboardingContent(
            title = R.string.video_onboarding_title_3,
            description = R.string.video_onboarding_description_3,
            visibleContent = VisibleContent.Image(
                resId = R.drawable.video_onboarding_image_3
            )
        )
    )

    /**
     * Unlike the skip and start-work paths, this one neither runs hideOnboardingForVideo nor posts
     * an analytics event.
     */
    override fun handleBack(): Boolean {
        mainActivity.controllerCache.dispatch(OnBack)
        router.popController(this)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // This must run before any composable callback fires, because the callbacks read the
        // injected lateinit fields.
        appComponent.inject(this)
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, not when
            // the view leaves its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Column {
                    // weight(1f) gives the Box all the height that remains after the
                    // navigation-bar spacer below.
                    Box(
                        modifier = Modifier.weight(1f).background(color = MaterialTheme.colors.background)
                    ) {
                        // Only OnboardingScreen gets WialonTheme; the Box background above reads
                        // MaterialTheme colors from the surrounding composition.
                        WialonTheme {
                            // The skip event reports index + 1, while next and start-work report
                            // the raw index, so skipping on the first page (index 0) sends "1" and
                            // pressing next there sends "0". Both exits run analytics, dispatch,
                            // the hide task and the pop in that order, and each execute gets an
                            // empty callback, so results are ignored.
                            OnboardingScreen(
                                onboardingContent = onboardingPages,
                                onSkipAll = { index ->
                                    analyticsPostEvent.withEvent(
                                        AnalyticsEvent(
                                            "video_onboarding_skip",
                                            "onboarding_step",
                                            (index + 1).toString()
                                        )
                                    ).execute { }
                                    mainActivity.controllerCache.dispatch(OnSkipAllEvent)
                                    hideOnboardingForVideo.execute { }
                                    router.popController(this@VideoOnboardingController)
                                },
                                onNextPage = { index ->
                                    analyticsPostEvent.withEvent(
                                        AnalyticsEvent(
                                            "video_onboarding_next",
                                            "onboarding_step",
                                            index.toString()
                                        )
                                    ).execute { }
                                },
                                onStartWork = { index ->
                                    analyticsPostEvent.withEvent(
                                        AnalyticsEvent(
                                            "video_onboarding_next",
                                            "onboarding_step",
                                            index.toString()
                                        )
                                    ).execute { }
                                    mainActivity.controllerCache.dispatch(OnStartWorkEvent)
                                    hideOnboardingForVideo.execute { }
                                    router.popController(this@VideoOnboardingController)
                                }
                            )
                        }
                    }
                    // Reserves the space taken by the navigation bar
                    Spacer(
                        modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)
                    )
                }
            }
        }
    }

    /**
     * These let listeners on controllerCache tell the three exits apart: back, start work and skip
     * all.
     */
    data object OnBack : ControllerEvent
    data object OnStartWorkEvent : ControllerEvent
    data object OnSkipAllEvent : ControllerEvent

}
