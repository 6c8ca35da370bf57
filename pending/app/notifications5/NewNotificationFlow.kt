package app.notifications5

import app.prefs.ViewState
import uf.c_2
import remoteconfig.p_2

/**
 * Feature flag for the new notification flow.
 * Enabled when the route mode is on and the remote flag enable_new_notification_flow is set.
 */
object NewNotificationFlow {

    fun isNewFlowEnabled(): Boolean {
        val routeMode = ViewState.isRouteMode()
        // The && short-circuits, so the remote flag is read only in route mode.
        return routeMode && p_2.a(c_2.a).j("enable_new_notification_flow")
    }
}
