package app.notifications5

import app.prefs.ViewState
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

/**
 * Feature flag for the new notification flow.
 * Enabled when the route mode is on and the remote flag enable_new_notification_flow is set.
 */
object NewNotificationFlow {

    fun isNewFlowEnabled(): Boolean {
        val routeMode = ViewState.isRouteMode
        // The && short-circuits, so the remote flag is read only in route mode.
        return routeMode && Firebase.remoteConfig.getBoolean("enable_new_notification_flow")
    }
}
