/*
 * Shows the indicator and sensor type selection screen in a ComposeView, backed by a
 * UnitCardConfigurationViewModel built through the activity's app component. On first composition
 * it sends StatelessAction to the view model. It then renders the screen from the view model's
 * state flow and forwards the screen's events back to onUiEvent. The screen's back callback hides
 * the keyboard and pops this controller from the router.
 */
package unitcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import app.list.hideKeyboard
import app.unitcard.configuration.UnitCardIndicatorAndSensorTypeSelectionScreen
import app.base.BaseFragment
import com.jalberix.wialon.presentation.MainActivity
import theme.AppTheme
import theme.WialonTheme
import unitcard.configuration.UnitCardAction
import unitcard.configuration.UnitCardConfigurationViewModel
import androidx.compose.runtime.collectAsState

class UnitCardIndicatorAndSensorTypeSelectionController : BaseFragment() {

    /**
     * Lazily reads the activity's app component, which creates the view model and injects this
     * fragment.
     */
    val viewModel by lazy {
        mainActivity.appComponent
    }
    private val mainActivity by lazy {
        (activity as? MainActivity) ?: throw IllegalStateException(
            "Controller is not attached to activity",
        )
    }

    @Composable
    private fun RenderContent() {
        // The compose viewModel helper reuses an existing instance from the current store owner
        // and calls the factory only when none exists.
        val cardViewModel: UnitCardConfigurationViewModel = viewModel(
            modelClass = UnitCardConfigurationViewModel::class.java,
            factory = object :
                ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                ): T {
                    // Here viewModel resolves to the class property, not the compose function. The
                    // unchecked cast holds because only UnitCardConfigurationViewModel is
                    // requested.
                    return viewModel.unitCardConfigurationViewModel() as T
                }
            },
        )

        // Keyed on Unit, so the action is sent once when this content enters composition, not on
        // each recomposition.
        LaunchedEffect(Unit) {
            cardViewModel.onUiEvent(
                uiEvent =
                UnitCardAction.StatelessAction,
            )
        }
        WialonTheme {
            RenderBody(cardViewModel)
        }
    }

    @Composable
    private fun RenderBody(
        cardViewModel: UnitCardConfigurationViewModel,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Weight 1 gives the screen all the height left after the navigation bar spacer below.
            Box(
                modifier = Modifier.Companion.weight(
                    1.0f,
                ),
            ) {
                // collectAsState recomposes the screen on each new state emitted by uiStateFlow.
                UnitCardIndicatorAndSensorTypeSelectionScreen(
                    uiState = cardViewModel.uiStateFlow.collectAsState().value,
                    handleUiEvent = cardViewModel::onUiEvent,
                ) { onBackClicked() }
            }
            Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
        }
    }

    private fun onBackClicked() {
        hideKeyboard(activity)

        // Popping is skipped when the backstack is empty.
        if (!router.backstack.isEmpty()) {
            router.popCurrentController()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        viewModel.inject(this)
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view detaches from its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            setContent { RenderContent() }
        }
    }
}
