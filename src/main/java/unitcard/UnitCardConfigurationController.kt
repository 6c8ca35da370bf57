/*
 * Hosts the unit card configuration flow as a fragment whose view is a ComposeView running a
 * nested navigation graph. onCreateView injects dependencies and posts an analytics event when an
 * entry point was given, then sets the composed content. During composition the nav controller is
 * created and stored in a field, which handleBack later reads to step back inside the graph. When
 * the graph reports a back click, the controller dispatches BackEvent through the activity's
 * controller cache, hides the keyboard and pops itself from the router.
 */
package unitcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.list.hideKeyboard
import app.navigation.ControllerEvent
import app.usecase2.PostAnalyticsEvent
import app.base.BaseFragment
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject
import theme.AppTheme
import theme.WialonTheme
import unitcard.navigation.UnitCardConfigurationNavigationGraph

/**
 * cameFrom is null when no entry point is known, and then no analytics event is sent.
 */
class UnitCardConfigurationController(private val cameFrom: CameFrom? = null) :
    BaseFragment() {

    /**
     * Assigned during composition, so handleBack must not run before the content has first
     * composed.
     */
    private lateinit var navController: NavHostController
    val viewModel by lazy {
        mainActivity.appComponent
    }
    /**
     * Throws if the fragment is not attached to a MainActivity, so read it only while attached.
     */
    private val mainActivity by lazy {
        (activity as? MainActivity) ?: throw IllegalStateException(
            "Controller is not attached to activity",
        )
    }

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    /**
     * Sends a card_settings event whose parameter carries the entry point string, for example
     * "promo" for CAME_FROM_PROMO.
     */
    private fun trackCardSettings(cameFrom: String) {
        analyticsPostEvent.postEvent(
            AnalyticsEvent(
                "card_settings",
                "card_settings_param",
                cameFrom,
            ),
        )
    }

    @Composable
    private fun RenderContent() {
        WialonTheme {
            RenderBody()
        }
    }

    @Composable
    private fun RenderBody() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.Companion.weight(
                    1.0f,
                ),
                contentAlignment = Alignment.TopStart,
            ) {
                // remember keeps the same controller across recompositions, so reassigning the
                // field stores the same instance again.
                navController = rememberNavController()
                UnitCardConfigurationNavigationGraph(
                    navController = navController,
                ) { onBackClicked() }
            }
            Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
        }
    }

    /**
     * Dispatches BackEvent before hiding the keyboard and popping. The pop is skipped when the
     * router backstack is empty.
     */
    private fun onBackClicked() {
        sendBackEvent()

        hideKeyboard(activity)

        if (!router.backstack.isEmpty()) {
            router.popCurrentController()
        }
    }

    private fun sendBackEvent() {
        mainActivity.controllerCache.dispatch(BackEvent)
    }

    object BackEvent : ControllerEvent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        // Injection must come before the tracking call, because analyticsPostEvent is lateinit and
        // stays unset until then.
        viewModel.inject(this)
        cameFrom?.let {
            trackCardSettings(
                cameFrom = it.source,
            )
        }
        return ComposeView(mainActivity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            setContent { RenderContent() }
        }
    }

    /**
     * Inside the graph, any route other than the section list steps back one screen and consumes
     * the press. On the section list it returns false.
     */
    override fun handleBack(): Boolean {
        if (navController.currentDestination?.route
            != "screen_configuration_section_list"
        ) {
            navController.navigateUp()
            return true
        }
        return false
    }
}
