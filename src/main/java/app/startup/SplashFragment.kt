/*
 * Conductor controller that shows the splash screen. When its view is created it injects itself
 * from the hosting MainActivity's component, starts StartupViewModel with the auth hash, and
 * returns a ComposeView showing the splash content.
 */
package app.startup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.di2.AppComponent
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject

class SplashFragment(private var authHash: String = "") : Controller() {
    val component : AppComponent by lazy { mainActivity.appComponent }
    /**
     * Reading component or mainActivity before the controller is attached to a MainActivity throws
     * IllegalStateException.
     */
    private val mainActivity: MainActivity by lazy {
        val _activity = activity
        if (_activity is MainActivity) {
            _activity
        } else {
            throw IllegalStateException("Controller is not attached to activity")
        }
    }

    @Inject
    lateinit var splashViewModel: StartupViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Injection must run before start, because splashViewModel is lateinit.
        component.inject(this)
        splashViewModel.start(authHash)
        return ComposeView(mainActivity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent(SplashComposables.getSplashContent())
        }
    }

}
