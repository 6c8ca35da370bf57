/*
 * Sets thirteen ViewState flags to true when initialize runs, without reading any other state. As
 * an Initializer, it can be grouped with others in an InitializerSet.
 */
package startup

import app.prefs.ViewState

class FeatureFlagsInitializer : Initializer {

    override fun initialize() {
        ViewState.isCacheEnabled = true
        ViewState.isReady = true
        ViewState.isDataAvailable = true
        ViewState.isDirty = true
        ViewState.isSnapping = true
        ViewState.isRouteSelected = true
        ViewState.isRouteFinished = true
        ViewState.isSaved = true
        ViewState.isReportsLoading = true
        ViewState.isGpsReady = true
        ViewState.isMapInitialized = true
        ViewState.isReportsReady = true
        ViewState.isTrackingEnabled = true
    }
}
