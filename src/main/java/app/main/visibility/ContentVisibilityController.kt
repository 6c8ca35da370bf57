/*
 * Hosts a two-screen Compose navigation graph inside a ComposeView for a fragment-style
 * controller. A Boolean flag comes from the direct constructor or from a Bundle, and onCreateView
 * hands it to the injected view model once injection has run. Both screens collect the same view
 * model state flow and send their events back to it. The "main" screen opens "monitoring_mode",
 * which pops back to main. Leaving the main screen dispatches DefaultBackPressHandler to the
 * activity's controller cache, hides the keyboard and pops this controller from the router.
 */
package app.main.visibility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.base.BaseFragment
import app.di2.AppComponent
import app.list.hideKeyboard
import app.navigation.ControllerEvent
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject
import theme.AppTheme
import theme.WialonTheme

class ContentVisibilityController : BaseFragment {

    /**
     * Lazy, so the activity is read on first use. It throws IllegalStateException if first read
     * while detached, and once read the value stays cached.
     */
    private val activityHolder by lazy {
        activity
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * The cast fails with ClassCastException if the host activity is not a MainActivity.
     */
    val mainComponent: AppComponent by lazy {
        (activityHolder as MainActivity).appComponent
    }

    /**
     * Set inside RenderNavHost's composition, so navigateBack and navigateToMonitoring fail with
     * UninitializedPropertyAccessException if called before the first composition.
     */
    lateinit var navHostController: NavHostController

    private var contentType: Boolean = true

    @Inject
    lateinit var viewModel: ContentVisibilityViewModel

    constructor(dataType: Boolean) : super() {
        contentType = dataType
        // Stores the flag under ARG_CONTENT_TYPE, the same key the Bundle constructor reads it
        // back from.
        args.putBoolean(ARG_CONTENT_TYPE, dataType)
    }

    constructor(args: Bundle) : super(args) {
        // The cast throws if the key is missing or holds something other than a Boolean.
        contentType = args.get(ARG_CONTENT_TYPE) as Boolean
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        mainComponent.inject(this)
        return ComposeView(activityHolder).apply {
            // Disposes the composition when the view leaves the window or is released from a
            // pooling container.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
            )
            // Called before setContent, so the first composition already reads state built from
            // the flag.
            viewModel.setViewState(contentType)

            setContent {
                RenderContent()
            }
        }
    }

    @Composable
    private fun RenderContent() {
        WialonTheme {
            RenderNavHost()
        }
    }

    @Composable
    private fun RenderNavHost() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(MaterialTheme.colors.background)
            ) {
                // rememberNavController returns the same controller across recompositions, so
                // reassigning the field keeps it pointing at the live one.
                navHostController = rememberNavController()
                NavHost(navHostController, startDestination = "main") {
                    buildNavGraph()
                }
            }
            // Reserves the navigation bar's height below the weighted Box, which takes all
            // remaining space.
            Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
        }
    }

    /**
     * These routes must match startDestination and the string in navigateToMonitoring; an unknown
     * route makes navigate throw.
     */
    private fun NavGraphBuilder.buildNavGraph() {
        composable(route = "main") {
            RenderMainScreen()
        }
        composable(route = "monitoring_mode") {
            RenderMonitoringScreen()
        }
    }

    @Composable
    private fun RenderMonitoringScreen() {
        val uiState by viewModel.stateFlow.collectAsState()

        VisibilityModeScreen(
            uiState = uiState,
            handleUiEvent = viewModel::handleUiEvent,
            navigateBack = ::navigateBack
        )
    }

    @Composable
    private fun RenderMainScreen() {
        val uiState by viewModel.stateFlow.collectAsState()

        // Back leaves the whole controller through onActionClick, not navigateBack, and the
        // keyboard callback is wired to onHelpClick.
        ContentVisibilityScreen(
            uiState = uiState,
            handleUiEvent = viewModel::handleUiEvent,
            navigateBack = ::onActionClick,
            onSelectModeClick = ::navigateToMonitoring,
            onHideKeyBoard = ::onHelpClick
        )
    }

    private fun navigateBack() {
        navHostController.popBackStack()
    }

    private fun onActionClick() {
        // The cache event is sent first, then the keyboard is hidden, while the activity is still
        // reachable before the pop.
        clearPendingCallback()
        hideKeyboard(activity as MainActivity)
        router.popCurrentController()
    }

    private fun navigateToMonitoring() {
        navHostController.navigate("monitoring_mode")
    }

    private fun onHelpClick() {
        hideKeyboard(activity as MainActivity)
    }

    /**
     * The safe cast and safe call make this a no-op when the host is not a MainActivity or its
     * cache is null.
     */
    private fun clearPendingCallback() {
        (activityHolder as? MainActivity)?.controllerCache?.dispatch(DefaultBackPressHandler)
    }

    object DefaultBackPressHandler : ControllerEvent

    companion object {

        private const val ARG_CONTENT_TYPE = ".arg_content_type"
    }
}
