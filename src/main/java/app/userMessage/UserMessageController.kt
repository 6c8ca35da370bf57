/*
 * Hosts the user message flow as a Compose screen inside a controller that the router manages.
 * onCreateView builds a ComposeView on the MainActivity. Its content wraps a navigation graph in a
 * full-width box and a light theme. The graph's exit callback hides the keyboard and pops this
 * controller from the router. The activity is looked up lazily, so the first lookup must happen
 * while this controller is attached to a MainActivity.
 */
package app.userMessage

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon.presentation.MainActivity
import app.list.hideKeyboard
import usermessage.navigation.UserMessageNavigationGraph
import app.theme.WialonTheme
import app.base.BaseFragment

class UserMessageController: BaseFragment() {

    /**
     * Kotlin's lazy caches the activity after the first success; if requireMainActivity throws,
     * nothing is cached and the next access tries again.
     */
    private val mainActivityLazy by lazy{
        requireMainActivity()
    }

    private fun getMainActivity() = mainActivityLazy

    private fun requireMainActivity(): MainActivity {
        // Copied into a local so the is-check can smart-cast it, which the activity property
        // itself does not allow.
        val activity: Activity? = activity
        if (activity is MainActivity) {
            return activity
        }
        throw IllegalStateException("Controller is not attached to activity")
    }

    @Composable
    private fun ScreenContent(){
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
        ){
            // The light theme is forced here, while the Box background above is read from the
            // enclosing MaterialTheme, not from WialonTheme.
            WialonTheme(darkTheme = false) {
                HostContent()
            }
        }
    }

    @Composable
    private fun HostContent() {
        val navController = rememberNavController()
        UserMessageNavigationGraph(navController) {
            navigateBack()
        }
    }

    private fun navigateBack() {
        // The keyboard is hidden before the router pops this screen so it does not stay open after leaving
        // this screen.
        hideKeyboard(activity)
        router.popCurrentController()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?
    ): View {
        return ComposeView(getMainActivity()).apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, not
            // merely when the view detaches.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                ScreenContent()
            }
        }
    }

}
