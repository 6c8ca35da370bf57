/*
 * Hosts the single-login screen as a fragment whose whole view is a Compose tree. On view creation
 * it pulls dependencies from the hosting MainActivity's component, starts the view model, then
 * renders a themed form. The form reads the view model's state flow and sends user events back to
 * handleUiEvent. Injection must happen before any use of the view model.
 */
package presentation.login.singleLogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.base.BaseFragment
import com.jalberix.wialon.presentation.MainActivity
import theme.AppTheme
import theme.MainTheme
import javax.inject.Inject

class SingleLoginController : BaseFragment() {

    @Inject
    lateinit var singleLoginViewModel: SingleLoginViewModel

    /**
     * Resolved on first access, which is in onCreateView; throws if the fragment is not attached
     * to a MainActivity.
     */
    private val mainActivity by lazy { requireMainActivity() }
    val component by lazy { mainActivity.appComponent }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {

        // Fills the lateinit view model; calling initialize before this would throw because the
        // property is still unset.
        component.inject(this)

        singleLoginViewModel.initialize()

        val view = ComposeView(mainActivity)
        // Disposes the composition when the view tree's lifecycle is destroyed rather than when
        // the view detaches from its window.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {
            SingleLoginContent()
        }
        return view
    }

    @Composable
    private fun SingleLoginContent() {
        MainTheme {
            SingleLoginForm()
        }
    }

    @Composable
    private fun SingleLoginForm() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = AppTheme.colors.background)
        ) {
            // Weight 1 gives the screen all the height left over after the bottom spacer.
            Box(modifier = Modifier.weight(weight = 1f)) {
                SingleLoginScreen(
                    uiState = singleLoginViewModel.uiState.collectAsState(),
                    handleUiEvent = singleLoginViewModel::handleUiEvent
                )
            }
            // Reserves the navigation bar's height so the form is not drawn under it.
            Spacer(
                modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)
            )
        }
    }

    private fun requireMainActivity() = activity as? MainActivity
        ?: error("Controller is not attached to activity")
}
