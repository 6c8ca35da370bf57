/*
 * Hosts a Compose notification flow inside a fragment, rendering NotificationFlowNavigationGraph
 * in WialonTheme only when both constructor arguments are non-null. Both exit callbacks hide the
 * keyboard, pop this controller from the router and then dispatch an
 * OnNotificationProcessingStatus event through the main activity's controller cache. The outcome
 * is forwarded only when _enabled is true; back navigation always sends null.
 */
package notification.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.jalberix.wialon.presentation.MainActivity
import app.notifications3.NotificationTemplate2
import app.navigation.ControllerEvent
import app.base.BaseFragment
import notification.type.Outcome
import theme.WialonTheme
import app.list.hideKeyboard

class NotificationFlowController(
    private val _enabled: Boolean? = null,
    private val processor: NotificationTemplate2? = null,
) : BaseFragment() {

    /**
     * Resolved lazily on first use, so reading it before the fragment is attached to a
     * MainActivity throws IllegalStateException.
     */
    private val mainActivity: MainActivity by lazy {
        activity as? MainActivity
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View = ComposeView(mainActivity).apply {
        // Content is only shown when both constructor arguments were supplied
        if (_enabled != null && processor != null) {
            // Ties disposal of the composition to the destruction of the hosting view tree's
            // lifecycle.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                WialonTheme {
                    // Example: with _enabled false, a finished flow still dispatches, but takeIf
                    // turns its outcome into null.
                    NotificationFlowNavigationGraph(isNewItem = _enabled, notificationTemplate = processor, onNavigateBack = {
                        hideKeyboard(activity)
                        router.popCurrentController()
                        processNotification()
                    }, onHideKeyBoard = {
                        hideKeyboard(activity)
                    }, onNotificationProcessingStatus = {
                        hideKeyboard(activity)
                        router.popCurrentController()
                        processNotification(it.takeIf { _enabled == true })
                    })
                }
            }
        }
    }

    data class OnNotificationProcessingStatus(val notificationProcessingStatus: Outcome?) : ControllerEvent

    /**
     * Defaults to null so back navigation can dispatch without an outcome.
     */
    private fun processNotification(notificationRequiresProcessing: Outcome? = null) {
        mainActivity.getControllerCache().dispatch(
            OnNotificationProcessingStatus(notificationRequiresProcessing)
        )
    }

}
