/*
 * Routes an event or a message to the hosting activity, but only when it is a MainActivity; a null
 * or other activity is ignored.
 */
package app.navigation

import android.app.Activity
import com.jalberix.wialon.presentation.MainActivity

fun Activity?.dispatchEvent(event: ControllerEvent) {
    when (val activity = this) {
        is MainActivity -> {
            // The event is dropped when the controller cache is null.
            activity.controllerCache?.dispatch(event)
        }
    }
}

fun Activity?.showMessage(msg: String) {
    when (val activity = this) {
        is MainActivity -> {
            activity.showNeutralMessage(msg)
        }
    }
}
