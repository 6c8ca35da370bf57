/*
 * Shows the info sections screen as a Compose view inside a controller based on BaseFragment.
 * onCreateView first fetches the view model from the host activity's AppComponent. It then builds
 * a ComposeView whose content wraps InfoSectionsScreen in the app theme. The screen's back action
 * hides the keyboard and pops this controller from its router.
 */
package bralavia

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.di2.AppComponent
import app.list.hideKeyboard
import com.jalberix.wialon.presentation.MainActivity
import app.base.BaseFragment
import theme.WialonTheme

class InfoSectionController : BaseFragment() {

    /**
     * This property casts the host to MainActivity, so any other activity type throws
     * ClassCastException.
     */
    val component: AppComponent
        get() = (hostActivity as MainActivity).appComponent
    /**
     * Resolved on each use, so a view made after a rotation gets the current activity. Reading it
     * while the controller has no activity throws IllegalStateException.
     */
    private val hostActivity: Activity
        get() = checkNotNull(activity) { "Controller is not attached to activity" }

    lateinit var infoSectionsViewModel: InfoSectionsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        inState: Bundle?,
    ): View {
        // The view model is assigned before setContent, so the composable's read of this lateinit
        // property finds it initialized.
        infoSectionsViewModel = component.infoSectionsViewModel()

        val view = ComposeView(hostActivity)
        // The composition is disposed when the view tree's lifecycle owner is destroyed, rather
        // than when the view detaches from its window.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent { view.composeInfoSection(this@InfoSectionController) }

        return view
    }

    @Composable
    private fun ComposeView.composeInfoSection(controller: InfoSectionController) {
        WialonTheme {
            composeInfoTab(controller)
        }
    }

    @Composable
    private fun ComposeView.composeInfoTab(controller: InfoSectionController) {
        InfoSectionsScreen(
            navigateBack = {
                hideKeyboard(context as Activity)
                controller.router.popCurrentController()
            },
            viewModel = controller.infoSectionsViewModel,
        )
    }

    companion object
}
